/*
 * Holds one XML string and makes it Parcelable so Android can pass it between components.
 * writeToParcel writes the string, and both the Parcel constructor and readFromParcel read it
 * back, so any added field must be written and read in the same order. CREATOR is the static
 * factory the framework uses to rebuild single instances and arrays.
 */
package com.solvodex.sz.nfcpaperanys.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class XmlData implements Parcelable {
    private String xmlString;
    public XmlData(String xmlString) {
        this.xmlString = xmlString;
    }

    public String getXmlString() {
        return xmlString;
    }

    public void setXmlString(String xmlString) {
        this.xmlString = xmlString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // 实现Parcelable、Creator和readFromParcel方法
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(xmlString);
    }

    public void readFromParcel(Parcel in) {
        xmlString = in.readString();
    }

    public static final Creator<XmlData> CREATOR = new Creator<XmlData>() {
        @Override
        public XmlData createFromParcel(Parcel source) {
            return new XmlData(source);
        }

        @Override
        public XmlData[] newArray(int size) {
            return new XmlData[size];
        }
    };

    public XmlData() {
    }

    protected XmlData(Parcel in) {
        xmlString = in.readString();
    }


}
