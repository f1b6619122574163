// Stand-in for the application server's service integration bus: an embedded ActiveMQ broker
// whose connection factory and destinations are bound in the naming service, and whose
// destinations may be mediated by a MediationHandler.
package standin;

import com.ibm.websphere.sib.api.jms.JmsConnectionFactory;
import com.ibm.websphere.sib.api.jms.JmsDestination;
import com.ibm.websphere.sib.mediation.handler.MediationHandler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.Queue;
import javax.jms.Topic;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.rpc.handler.MessageContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.Broker;
import org.apache.activemq.broker.BrokerFilter;
import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.ProducerBrokerExchange;
import org.apache.activemq.command.Message;

public class Bus {
	private final String name;
	private final BrokerService broker = new BrokerService();
	private final Map mediations = new ConcurrentHashMap();

	public Bus(String name) {
		this.name = name;
		broker.setBrokerName(name);
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.setUseShutdownHook(false);
		broker.setPlugins(new BrokerPlugin[] { new BrokerPlugin() {
			public Broker installPlugin(Broker next) {
				return new BrokerFilter(next) {
					/** The mediation point: the handler sees each message first; false discards it. */
					public void send(ProducerBrokerExchange exchange, Message message) throws Exception {
						MediationHandler handler = (MediationHandler) mediations.get(message.getDestination().getPhysicalName());
						if (null == handler || handler.handle(new MediationContext()))
							super.send(exchange, message);
					}
				};
			}
		} });
	}

	public void start() throws Exception {
		broker.start();
		broker.waitUntilStarted();
	}

	public void stop() throws Exception {
		broker.stop();
		broker.waitUntilStopped();
	}

	public void bindConnectionFactory(String jndiName) throws NamingException {
		new InitialContext().rebind(jndiName, new BusConnectionFactory(name));
	}

	public void bindQueue(String jndiName, String queueName) throws NamingException {
		new InitialContext().rebind(jndiName, new BusQueue(queueName));
	}

	/** A topic of a topic space, on the ActiveMQ topic SPACE.TOPIC. */
	public void bindTopic(String jndiName, String space, String topic) throws NamingException {
		new InitialContext().rebind(jndiName, new BusTopic(space, topic));
	}

	/** The ActiveMQ topic that carries a topic of a topic space. */
	public static String topicName(String space, String topic) {
		return space + "." + topic;
	}

	/** Hands each message sent to the destination of that name to the handler first. */
	public void mediate(String destinationName, MediationHandler handler) {
		mediations.put(destinationName, handler);
	}

	/**
	 * A connection factory of this bus. The naming service keeps it as a reference, so its bus
	 * name travels among its properties.
	 */
	public static class BusConnectionFactory extends ActiveMQConnectionFactory implements JmsConnectionFactory {
		private String busName;

		public BusConnectionFactory() {
		}

		public BusConnectionFactory(String busName) {
			super("vm://" + busName + "?create=false");
			this.busName = busName;
		}

		public String getBusName() {
			return busName;
		}

		public void buildFromProperties(Properties properties) {
			super.buildFromProperties(properties);
			busName = properties.getProperty("busName");
		}

		public void populateProperties(Properties properties) {
			super.populateProperties(properties);
			properties.setProperty("busName", busName);
		}
	}

	static class BusQueue implements Queue, JmsDestination, Serializable {
		private final String queueName;

		BusQueue(String queueName) {
			this.queueName = queueName;
		}

		public String getQueueName() {
			return queueName;
		}

		public String getDestName() {
			return queueName;
		}

		public String getDestDiscrim() {
			return null;
		}
	}

	static class BusTopic implements Topic, JmsDestination, Serializable {
		private final String space;
		private final String topic;

		BusTopic(String space, String topic) {
			this.space = space;
			this.topic = topic;
		}

		public String getTopicName() {
			return topicName(space, topic);
		}

		public String getDestName() {
			return space;
		}

		public String getDestDiscrim() {
			return topic;
		}
	}

	/** The context that a mediation handler gets: a plain map of properties. */
	public static class MediationContext implements MessageContext {
		private final Map properties = new HashMap();

		public void setProperty(String key, Object value) {
			properties.put(key, value);
		}

		public Object getProperty(String key) {
			return properties.get(key);
		}

		public void removeProperty(String key) {
			properties.remove(key);
		}

		public boolean containsProperty(String key) {
			return properties.containsKey(key);
		}

		public Iterator getPropertyNames() {
			return properties.keySet().iterator();
		}
	}
}
