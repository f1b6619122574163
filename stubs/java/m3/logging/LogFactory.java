// Stand-in for the M3 log server's client: the server is this JVM itself, so a log opened on a
// host of this machine is the same log that LogFinder finds.
package m3.logging;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Properties;

public class LogFactory {
	private final String host;

	public LogFactory(Properties props) {
		host = props.getProperty("M3_LOGSERVER_HOST");
	}

	public Log getLog(LogID id) throws IOException {
		InetAddress address = InetAddress.getByName(host);
		if (!address.isLoopbackAddress() && null == NetworkInterface.getByInetAddress(address))
			throw new IOException("No M3 log server on " + host);
		return LogFinder.getLog(id);
	}
}
