/*
 * Gathers the result hooks for the controller's operations into one class with empty bodies, so
 * one subclass can serve several operations and any hook it does not override stays silent.
 */
package com.dralero.ctmpos;

import com.dralero.command.MPOSVersion;

import java.util.Map;

/**
 * Receives the results of MPOSController's operations on the main thread. Every method does
 * nothing here: a caller overrides the ones of the operation it starts.
 */
public class MPOSControllerCallback {

    public void onCardSwipeDetected(int eventId) {
    }

    public void onCardSwipeSuc(String pan, String expire, String one, String two, String three) {
    }

    public void onUpdateResult(int pro, boolean suc) {
    }

    public void onPinEnterDetected(int eventId) {
    }

    public void onPinInputSuc(int pinLen, byte[] pinBlock) {
    }

    /**
     * Errors arrive here and not in any success hook; with this empty body, a subclass that leaves
     * it out sees a failed operation as silence.
     */
    public void onError(int errCode, String errMsg) {
    }

    public void onSecondPbocSuc(byte[] result) {
    }

    public void onGetMPOSVersionSuc(MPOSVersion version) {
    }

    public void onDisperseTMKSuc() {
    }

    public void onDisperseWKSuc() {
    }

    public void onCalMACSuc(byte[] mac) {
    }

    public void onGetTimeSuc(String time) {
    }

    public void onSetTimeSuc() {
    }

    public void onResetSuc() {
    }

    public void onUpCASuc() {
    }

    public void onUpAIDSuc() {
    }

    public void onEndPBOCSuc() {
    }

    public void onSetDataOneSuc() {
    }

    public void onGetDataOneSuc(String data) {
    }

    public void onSetDataTwoSuc() {
    }

    public void onGetDataTwoSuc(String data) {
    }

    /**
     * The map's keys and value types are set by whoever calls this hook, and the Object values
     * need a cast before use.
     */
    public void onCheckKeySuc(Map<String, Object> result) {
    }

    public void onTerminalShowSuc() {
    }

    public void onStartPbocSuc(byte[] tlvResult, String pan, String twoTD, String expireDT, String executeResult) {
    }
}
