package com.rentavik.lib.service;

import java.util.List;

/**
 * Interface which must be implemented by all host providers. Host providers are
 * in charge of returning ips (hosts) which we should try to reach during ad
 * request. Also different servers may have different functionality.
 * HostProvider logic could be catching last successful result which will be
 * available in future requests.
 */
public interface IHostProvider {

	/**
	 * @return an array of primary hosts.
	 */
	List<String> getLevelOneHosts();

	/**
	 * @return an array of secondary hosts.
	 */
	List<String> getLevelTwoHosts();

}
