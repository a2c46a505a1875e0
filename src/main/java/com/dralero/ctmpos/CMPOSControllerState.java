package com.dralero.ctmpos;

/**
 * State of the controller, as returned by MPOSControllerInf.getCMPOSState().
 */
public enum CMPOSControllerState {
}
