package com.dralero.command;

/**
 * Data shared with the terminal command layer.
 */
public class CommandConstants {

    /**
     * The data of the terminal's last reply, as MPOSCommand.readParam returned it.
     */
    public static byte[] responseData;
}
