/* Stand-in for the Landi reader SDK: the device information BasicReader parses from the reader's reply. */
package com.landicorp.mpos.reader.model;

public class MPosDeviceInfo {
	public String deviceSN;
	public String pinpadSN;
	public String userSoftVer;
	public String ctrlSoftVer;
	public String bootSoftVer;
	public String filesysSoftVer;
	public String clientSN;
	public String hardwareVer;
	public String hardwareSN;
	public byte[] emvParamVersion;
	public byte[] publicKeyVersion;
}
