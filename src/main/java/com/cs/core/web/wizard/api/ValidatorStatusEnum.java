package com.cs.core.web.wizard.api;

/** Where a wizard's validator stands. */
public enum ValidatorStatusEnum {
	Running, Passed, Failed
}
