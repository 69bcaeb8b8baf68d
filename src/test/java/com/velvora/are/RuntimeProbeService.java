package com.velvora.are;

/**
 * Test service registered by src/test/resources/runtime/are.xml: records its init and the
 * property ARE hands it.
 */
public class RuntimeProbeService implements AREService {
	static int started = 0;
	static String greeting = null;
	static boolean logStartedBefore = false;

	public void setGreeting(String greeting) {
		RuntimeProbeService.greeting = greeting;
	}

	public String getServiceId() {
		return "PROBE";
	}

	public void init() {
		started++;
		logStartedBefore = ARE.getServiceStub("LOG").getServiceInstance() != null;
	}

	public void shutdown() {
	}
}
