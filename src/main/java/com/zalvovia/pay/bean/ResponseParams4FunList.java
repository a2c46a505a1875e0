package com.zalvovia.pay.bean;

import java.util.List;

/**
 * 应用模块List
 * 返回参数：
 * 交易流程序号
 * 应用标识
 * 应答码 000成功,其它校验失败
 * 应用个数Number
 * List
 * Datetime
 * 签名
 *
 * @see FunItem
 */
public class ResponseParams4FunList extends BaseResponseParams {

    private String funcNum;//应用个数

    private String modTime;//最近更新时间

    private List<FunItem> funList;

    public String getFuncNum() {
        return funcNum;
    }

    public void setFuncNum(String funcNum) {
        this.funcNum = funcNum;
    }

    public String getModTime() {
        return modTime;
    }

    public void setModTime(String modTime) {
        this.modTime = modTime;
    }

    public List<FunItem> getFunList() {
        return funList;
    }

    public void setFunList(List<FunItem> funList) {
        this.funList = funList;
    }

    @Override
    public String toString() {
        // Reads only the first item's name; a null or empty funList is shown as null.
        return "应用有" + getFuncNum() + "应用；" + " \n" + "修改时间是： " + getModTime() + "; " + "\n" + "应用List是： " + (getFunList() == null || getFunList().isEmpty() ? null : getFunList().get(0).getFuncName());
    }
}
