package com.zaldefen.lan;

/**
 * A device on the LAN, as a search fills it in or as the app sets it up by address.
 */
public class LanDevice {
    public String szDevType;
    public String szDevID;
    public String szDeviceIP;
    public int nPort;
    public String szUserName;
    public String szPassword;
    private LanConnection connection;

    /**
     * This device's connection, made on the first call and kept for the device's life.
     */
    public synchronized LanConnection getConnection() {
        if (connection == null) {
            connection = new LanConnection(szDeviceIP, nPort, szDevID, szUserName, szPassword) {
            };
            connection.device = this;
        }
        return connection;
    }
}
