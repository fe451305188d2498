/* Stand-in for the sister library's utils.NetParms (no registry serves it): this machine's
 * network information through java.net, in four slots: IP address, host name, MAC address and
 * subnet mask of the interface that carries the default route (else the first one that is up). */
package utils;

import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetParms {

	public static String[] getNetworkInfo() throws Exception {
		InterfaceAddress found = null;
		NetworkInterface card = null;
		InetAddress routed = null;
		try {
			// connecting a datagram socket sends nothing; it only picks the outgoing address
			DatagramSocket probe = new DatagramSocket();
			probe.connect(InetAddress.getByName("192.0.2.1"), 9);
			routed = probe.getLocalAddress();
			probe.close();
		} catch (Exception exc) {}
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (!ni.isUp() || ni.isLoopback()) {
				continue;
			}
			for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
				if (!(ia.getAddress() instanceof Inet4Address)) {
					continue;
				}
				if (ia.getAddress().equals(routed) || found == null) {
					found = ia;
					card = ni;
				}
			}
		}
		if (found == null) {
			throw new Exception("No network interface is up");
		}
		String hostName;
		try {
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (Exception exc) {
			hostName = found.getAddress().getHostName();
		}
		StringBuilder mac = new StringBuilder();
		byte[] hardware = card.getHardwareAddress();
		for (int i = 0; hardware != null && i < hardware.length; i++) {
			mac.append(i > 0 ? "-" : "").append(String.format("%02X", hardware[i]));
		}
		int bits = found.getNetworkPrefixLength();
		int mask = bits == 0 ? 0 : -1 << (32 - bits);
		String subnet = ((mask >>> 24) & 255) + "." + ((mask >>> 16) & 255) + "." + ((mask >>> 8) & 255) + "." + (mask & 255);
		return new String[] { found.getAddress().getHostAddress(), hostName, mac.toString(), subnet };
	}

}
