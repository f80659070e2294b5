package com.valsalio.didi.model;

/**
 * Plain data holder for a mine. category, type and status are raw integer codes.
 */
public class MineBean {
    public String mineId;
    public String miner;//矿主
    public String name;//矿名
    public String currency;//币种
    public String latitude; //纬度
    public String longitude;//经度
    public String pwd;//口令
    public int category;// 范围
    public int type;// 类型
    public int status;//状态

    public boolean isMiner;//是否是矿主
}
