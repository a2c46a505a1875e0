/*
 * Holds the game area list of a game recharge reply; the setter keeps the given list reference
 * without copying.
 */
package com.zalvovia.pay.bean;

import java.util.List;

/**
 * 游戏充值，获取游戏区域
 * 返回参数：
 * List
 * 签名
 */
public class ResponseParams4GameArea extends BaseResponseParams {

    private List<GameAreaBean> proList;

    public List<GameAreaBean> getProList() {
        return proList;
    }

    public void setProList(List<GameAreaBean> proList) {
        this.proList = proList;
    }
}
