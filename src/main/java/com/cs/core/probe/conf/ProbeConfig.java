package com.cs.core.probe.conf;

import java.util.Properties;

/** A probe as the collector has it configured: its type (e.g. NetApp) and its settings. */
public class ProbeConfig {

	private final String type;
	private final Properties props;

	public ProbeConfig(String type, Properties props) {
		this.type = type;
		this.props = props;
	}

	public String getType() {
		return type;
	}

	public Properties getProps() {
		return props;
	}
}
