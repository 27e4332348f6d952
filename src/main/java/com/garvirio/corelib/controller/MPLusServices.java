package com.garvirio.corelib.controller;

/**
 * Pairs a service type with its priority; both are fixed at construction because there are no
 * setters.
 */
public class MPLusServices {
	
	
	/**
	 * enum representing the priority of service types
	 */
	public  enum ServicePriority {
		Absolute_Priority,
		After_CFU,
		AP_Not_With_Blocking_CFU,
		After_WM,
		After_Push,
	};
	
	public  enum ServiceType{
		/**
		 * enum for Force update service
		 */

		CFU_Service,
		/**
		 * enum for welcome message service
		 */

		WM_Service,
		/**
		 * enum for push notification service
		 */

		Push_Service,
		
		/**
		 * type of custom service added by client
		 */
		Custom_Service

	};
	
	public MPLusServices(ServiceType type,ServicePriority priority) {
		this.type= type;
		this.priority = priority;
	}
	
	private ServiceType type;
	private ServicePriority priority;
	
	public ServiceType getType() {
		return type;
	}
	public ServicePriority getPriority() {
		return priority;
	}
	
	

}
