/*
 * Runs a test method picked by name from JNDI settings when the messaging engine calls this
 * mediation handler, and gives those tests JMS send and receive helpers plus logging. handle()
 * clears the cached log and reads verboseLogging, testName and logID from the
 * "sib.test.mediations" subcontext. It then finds the named public method on the runtime class by
 * reflection, passes it the MessageContext and returns its Boolean result. addComment and
 * addRealEntry write to an m3 log that getM3Log builds lazily, to System.out, or to both,
 * depending on useM3 and echoToSysOut.
 */
package sib.test.mediations.runner;

import com.ibm.etools.service.locator.ServiceLocatorManager;
import com.ibm.websphere.sib.mediation.handler.MediationHandler;
import com.ibm.websphere.sib.mediation.handler.MessageContextException;

import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.xml.rpc.handler.MessageContext;

import m3.logging.Log;
import m3.logging.LogFactory;
import m3.logging.LogFinder;
import m3.logging.LogID;

public class BaseRunner implements MediationHandler {
	
	/**
	 * Cached log; null makes getM3Log rebuild it, and both handle and resetM3Log set it back to
	 * null.
	 */
	private Log m3log = null;
	/**
	 * Subcontext built once by getContext and reused by every later lookup.
	 */
	private Context ctx=null;
	private boolean useM3=true;
	private boolean echoToSysOut=true;
	private long receiveTimeout=3000;	//Default receive timeout 3 seconds.
	/**
	 * Gates addComment only; handle overrides it from the verboseLogging entry when that entry is
	 * bound.
	 */
	private boolean outputComments = true;
	
	public void resetM3Log(){
		this.m3log = null;
	}
	
	/**
	 * Use this method for comments from the BaseRunner
	 * @param cmnt
	 */
	public void addComment (String cmnt){
		if(this.outputComments){
			if (useM3){
				if(this.echoToSysOut){
					System.out.println(cmnt );
				}
				// The first comment after a reset makes getM3Log do its JNDI lookups.
				getM3Log().addComment(cmnt);		
			}else{
				// With useM3 off, the console is the only output, whatever echoToSysOut says.
				System.out.println(cmnt );
			}
		}
	}
	
	/**
	 * Use this method for messages that should be logged
	 * even when comments are turned off.
	 * @param cmnt
	 */
	public void addRealEntry(String cmnt){
		// Not gated by outputComments, so JMS failures are still recorded when verbose logging is
		// off.
		if(useM3){
			getM3Log().addRealEntry(cmnt);
			if(this.echoToSysOut){
				System.out.println(cmnt );
			}
		}else{
			System.out.println(cmnt );
		}
	}
	
	public Object getTestProperty(String propertyName)	{
		Object propertyValue = null;
		try {
			// A failure inside getContext is also a NamingException, so it is caught here as well.
			propertyValue = getContext().lookup(propertyName);
		} catch (NamingException nameEx) {
			if(echoToSysOut){        
		        System.out.println("BaseRunner.getTestProperty: lookup of " + propertyName + " caught " + nameEx.getMessage());
			}
		}
		// Null when the name is not bound or the lookup failed; callers must cast the result.
		return propertyValue;
	}

	public Log getM3Log(){
		// When useM3 is false and nothing is cached, no log is built and null is returned.
		if (null == m3log && this.useM3){
			try {
				String logM3server = (String)getTestProperty("logM3server");
				
				if(this.echoToSysOut){
					System.out.println("BaseRunner.getM3Log(): Retrieved logM3server " + logM3server);
				}
				// If logID is not bound, the lookup throws and the catch below supplies the
				// default log.
				LogID logID = (LogID)PortableRemoteObject.narrow(getContext().lookup ("logID"),LogID.class);
				if(null != logM3server && !logM3server.isEmpty() && !logM3server.equalsIgnoreCase("localhost") && !logM3server.equalsIgnoreCase("127.0.0.1")){
	            
					Properties props = new Properties();
					props.put("M3_LOGSERVER_HOST",logM3server );
					if(this.echoToSysOut){
						System.out.println("BaseRunner.getM3Log: Using remote m3 server on " + logM3server);
					}
					this.m3log = new LogFactory(props).getLog(logID);
				}else{  
					if(this.echoToSysOut){
						System.out.println("BaseRunner.getM3Log: Using local m3 server");
					}
					m3log = LogFinder.getLog(logID);
				}
			} catch (Exception err) {
			
				if(this.echoToSysOut){
					System.out.println("BaseRunner.getM3Log(): Return default log because of caught " + err);
				}
			// Any failure here, including a bad cast of logM3server or logID, ends with this
			// fixed-name log.
			m3log = LogFinder.getLog("sib.test.mediations");
			}
		}
		return m3log;
	}
	
	public String sendText(String connectionFactoryJndiName, String destinationJndiName,
			String msgText,	String userId, String password) {
		String jmsMessageId=null;
		try {
			addComment("BaseRunner : Sending message " + "\"" + msgText + "\"" + " to " + destinationJndiName + " using " + connectionFactoryJndiName);
			ConnectionFactory conFactory = ServiceLocatorManager
			.getConnectionFactory(connectionFactoryJndiName);
			// Credentials are used only when both userId and password are non-null; otherwise the
			// default identity applies.
			Connection connection = (null == userId) || (null == password) ? 
				conFactory.createConnection() : conFactory.createConnection(userId, password);
	
			Destination destination = ServiceLocatorManager.getDestination(
					destinationJndiName, null, null);
			Session session = connection.createSession(false,
					Session.AUTO_ACKNOWLEDGE);
	
			TextMessage sendMessage = session.createTextMessage(msgText);
			
			MessageProducer msgProducer = session.createProducer(destination);			
			msgProducer.send(sendMessage);
		
			// The provider assigns the message ID during send, so it is read only after send
			// returns.
			jmsMessageId = sendMessage.getJMSMessageID();
			session.close();
			connection.close();
		} catch (JMSException e) {
			addRealEntry("BaseRunner : Recieved JMSException during sendText: " + e);
		}
		// Null when a JMSException occurred.
		return jmsMessageId;
	}
	
	
	public javax.jms.Message receiveMessage(String connectionFactoryJndiName, String destinationJndiName, String userId, String password) {
		
		javax.jms.Message receivedMessage = null;
		try {
			ConnectionFactory conFactory = ServiceLocatorManager
			.getConnectionFactory(connectionFactoryJndiName);
		
			Connection connection = (null == userId) || (null == password) ? 
				conFactory.createConnection() : conFactory.createConnection(userId, password);
	
			Destination destination = ServiceLocatorManager.getDestination(
					destinationJndiName, null, null);
			Session session = connection.createSession(false,
					Session.AUTO_ACKNOWLEDGE);
	
			// Delivery starts only after start(); without it receive would wait out the timeout
			// and return null.
			connection.start();		
			
			addComment("BaseRunner : Waiting " + receiveTimeout + " ms for a message on " + destinationJndiName);
	
			MessageConsumer consumer = session.createConsumer(destination);
	
			// Null if nothing arrives in time, for example after 3000 ms with the default timeout.
			receivedMessage = consumer.receive(receiveTimeout); // Wait up to timeout
			if(null != receivedMessage){
				addComment("BaseRunner : Recieved " + receivedMessage.getJMSMessageID() + " from " + destinationJndiName);
			}
			session.close();
			connection.close();
		} catch (JMSException e) {
			addRealEntry("BaseRunner : Recieved JMSException during receiveText: " + e);
		}
		return receivedMessage;
	}
	
	/**
	 * Subclasses may override this; by default errors go through addComment, so they vanish when
	 * verbose logging is off.
	 */
	protected void handleError(Throwable e){
		addComment("BaseRunner : Exception " + e);
	}
	
	public boolean handle(MessageContext messageContext) throws MessageContextException	{
		// Clearing the log makes each invocation pick up the current log server and logID.
		this.m3log = null; // Flush the local cache
		addComment("BaseRunner : handle() invoked");
		boolean returnVal=false;
		
		
	
	    String testToRun=null;
		
		java.lang.reflect.Method method = null;
			
		
		
	    // Test methods must take exactly one MessageContext parameter.
	    Class[] argsType = new Class[] { javax.xml.rpc.handler.MessageContext.class };
	 
	    
		javax.naming.Context ctx =null;
		try {
			ctx = getContext();
			  // An unbound verboseLogging leaves outputComments as it was.
			  if(null != getTestProperty("verboseLogging")){
			    	this.setOutputComments((Boolean)getTestProperty("verboseLogging"));
			    }
			    addComment("BaseRunner : Context  = " + ctx.getNameInNamespace());
		        
			    // getTestName returns "" rather than null, so testToRun stays null only if a step
			    // above it failed.
			    testToRun = this.getTestName();
		        addComment("BaseRunner : testToRun  = " + testToRun);
		        if(useM3){
		        	addComment("BaseRunner : logID  = " + this.getM3Log().getLogID());
		        }else{
		        	addComment("BaseRunner : logID = " + getTestProperty("logID"));
		        }
		} catch (NamingException ne) {
		                
			if(null == testToRun){
				addComment("BaseRunner : Configuration not found in " + ctx);
			}
			handleError(ne);
		}      
	    
	    // An empty name makes getMethod throw NoSuchMethodException, which is logged, and false is
	    // returned.
	    if(null!= testToRun){
	    
	    	
		    try {
		    	// The test to run is a method of this class taking the MessageContext
		    	method = this.getClass().getMethod(testToRun, argsType);
		    	addComment("BaseRunner : Reflection sucessful for " + method);
		    	// The test's return value must be a Boolean for this cast.
		    	returnVal = ((Boolean)method.invoke(this,new Object[] { messageContext })).booleanValue();
		    	addComment("BaseRunner : " + testToRun + " returned " + returnVal);
		    
		    } catch (SecurityException eSecurity) {
		    	handleError(eSecurity);
		      
		    } catch (NoSuchMethodException enoSuchMethod) {
		        handleError(enoSuchMethod);
		    } catch (IllegalArgumentException eillargument) {
		    	handleError(eillargument);
		    } catch (IllegalAccessException eillAccess) {
		    	handleError(eillAccess);
		    } catch (java.lang.reflect.InvocationTargetException eTargetInvocation) {
		    	// The cached log is dropped before rethrowing so that the next call rebuilds it.
		    	m3log = null;
		    	// Unwraps the test's own exception so the caller sees it; other checked exceptions
		    	// and Errors are wrapped in a RuntimeException.
		    	if( eTargetInvocation.getTargetException() instanceof MessageContextException){
		    		throw (MessageContextException)eTargetInvocation.getTargetException();	
		    	}else if (eTargetInvocation.getTargetException() instanceof RuntimeException ){
		    		throw (java.lang.RuntimeException) eTargetInvocation.getTargetException();
		    	}else{
		    		throw new java.lang.RuntimeException(eTargetInvocation.getTargetException());
		    	}
		    }
	    
	    }
	    // False whenever configuration or reflection failed.
	    return returnVal;
	}
	
	
	private javax.naming.Context getContext() throws javax.naming.NamingException {

		if (ctx == null){  
			java.util.Hashtable env = new  java.util.Hashtable();
			// Asks the WebSphere naming layer not to cache looked-up objects, so updated test
			// properties are read on each lookup.
			env.put("com.ibm.websphere.naming.jndicache.cacheobject", "none");
			ctx =  new javax.naming.InitialContext(env);
			// Every property lookup in this class is relative to this subcontext.
			ctx = (javax.naming.Context) ctx.lookup("sib.test.mediations");
		}
		return ctx;
	}
	public String getDisplayName(){
		return "BaseRunner";
	}
	
	public void setUseM3(boolean useM3) {
		this.useM3 = useM3;
	}

	public boolean isEchoToSysOut() {
		return echoToSysOut;
	}
	public void setEchoToSysOut(boolean echoToSysOut) {
		this.echoToSysOut = echoToSysOut;
	}
	public long getReceiveTimeout() {
		return receiveTimeout;
	}
	public void setReceiveTimeout(long receiveTimeout) {
		this.receiveTimeout = receiveTimeout;
	}


	public boolean isUseM3() {
		return useM3;
	}


	/**
	 * Any failure, whether the name is unbound or the value is not a String, yields the empty
	 * name.
	 */
	protected  String getTestName() {
		String testNameToRun="";
		try {
			testNameToRun =
		          (String)PortableRemoteObject.narrow(getContext().lookup("testName"),java.lang.String.class);
		} catch (Exception e) {
			// No test name configured: fall back to the empty name
		}
		return testNameToRun;
	}


	public void setOutputComments(boolean outputComments) {
		this.outputComments = outputComments;
	}
}
