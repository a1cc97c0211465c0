/* Stand-in for the Landi reader SDK: the step the cardholder check has reached. */
package com.landicorp.mpos.reader.model;

public enum CardHolderValidationStep {
	COMPLETE
}
