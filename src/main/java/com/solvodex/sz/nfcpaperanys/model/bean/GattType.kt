package com.solvodex.sz.nfcpaperanys.model.bean

/**
 * Kinds of GATT exchange. The OTA entries follow the update sequence: read version, enter, erase,
 * confirm erase, send data, verify, save.
 */
enum class GattType {
    IMAGE_FILE,         //传图
    IMAGE_FILE_DOUBLE,  //传双色图
    IMAGE_COMMEND,      //形状编ID
    IMAGE_CHANGE,       //设置模板区
    IMAGE_UPDATE_BLACK, //设置黑色
    IMAGE_UPDATE_RED,   //设置红色
    OTA_RECELVE,        //ota获取版本号
    OTA_ENTER,          //ota进入擦除
    OTA_EMPTY_MEORY,    //ota开始擦除
    OTA_CHECK_EMPTY_MEORY,//ota检擦除结束
    OTA_DATA_SEND,      //ota数据传输
    OTA_CHECK,          //ota包校验
    OTA_SAVE,           //ota保存运行
    RED_DEVICE_MSG,     //已配对设备
    RED_DATA,           //加红数据
    ADD_DEVICE,         //设备配对
    QR_CODE,            //二维码数据
    GET_ELECTRICITY,    //获取电量
    GET_TYPE_NAME,      //获取型号
    VERSION_GET,        //获取版本号
    VERSION_SET,        //设置版本号
    INIT_BASE_PAPER,    //修改发码时间
    GET_BASE_PAPER,     //读取发码时间内容
    SET_BASE_PAPER

}
