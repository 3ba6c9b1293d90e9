/*
 * Two kinds of command, an instruction or a payload (负载).
 */
package com.solvodex.sz.nfcpaperanys.model.bean

enum class CommandType {
    /**
     * 指令
     */
    INSTRUCTION,

    /**
     * 负载
     */
    BURDEN
}
