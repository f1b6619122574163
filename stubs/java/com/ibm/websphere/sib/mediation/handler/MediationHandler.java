// Stand-in for the bus's mediation API: the handler that the bus calls for each message.
package com.ibm.websphere.sib.mediation.handler;

import javax.xml.rpc.handler.MessageContext;

public interface MediationHandler {
	boolean handle(MessageContext context) throws MessageContextException;
}
