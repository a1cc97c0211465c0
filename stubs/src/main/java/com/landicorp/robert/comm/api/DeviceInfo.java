/* Stand-in for the Landi communication library: a reader found by the search (name, address, channel). */
package com.landicorp.robert.comm.api;

public class DeviceInfo {
	public enum DevChannel {
		BLUETOOTH, AUDIOJACK
	}

	private final String name;
	private final String identifier;
	private final DevChannel devChannel;

	public DeviceInfo(String name, String identifier, DevChannel devChannel) {
		this.name = name;
		this.identifier = identifier;
		this.devChannel = devChannel;
	}

	public String getName() {
		return name;
	}

	public String getIdentifier() {
		return identifier;
	}

	public DevChannel getDevChannel() {
		return devChannel;
	}
}
