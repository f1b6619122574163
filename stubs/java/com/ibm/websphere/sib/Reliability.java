// Stand-in for the bus's API: the reliability of a message.
package com.ibm.websphere.sib;

public enum Reliability {
	NONE
}
