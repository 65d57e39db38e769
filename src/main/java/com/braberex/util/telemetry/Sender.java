/*
 * Holds the sender block of a telemetry request: an id, a deployment and a hash of extra string
 * parameters that is held by reference. toHash writes id and deployment first and then copies the
 * parameters in, and serialize encodes that hash as JSON. TelemetryServiceImpl creates one with
 * its stored user id, puts its hash in every request body and counts its serialized length when
 * sizing batches.
 */
package com.braberex.util.telemetry;

import com.braberex.std.Hash;
import com.braberex.system.UUIDUtils;
import com.braberex.util.json.JSon;
import com.braberex.util.type.HashUtils;

public class Sender 
{
	public static final String PRODUCT_VERSION_KEY = "product_version";
	public static final String PRODUCT_KEY_KEY     = "product_key";
	public static final String ID_KEY              = "id";
	public static final String DEPLOYMENT_KEY      = "deployment";
	public static final String DOMAIN_KEY          = "domain";
	public static final String USER_AGENT_KEY      = "user_agent";
	public static final String OS_KEY              = "os";
	public static final String IS_TRIAL_KEY        = "is_trial";
	public static final String IP_KEY              = "ip";
	public static final String MAC_ADDRESS_KEY     = "mac_address";
	public static final String BACKEND_KEY         = "backend";
	public static final String FRAMEWORK_KEY       = "framework";
	public static final String PLATFORM_KEY        = "platform";
	public static final String LANGUAGE_KEY        = "language";
	
	private String id;
	private String deployment;
	private Hash<String> parameters;
	
	
	public Sender(String deployment, Hash<String> parameters, String id)
	{
		this.id = id;
		this.deployment = deployment;
		this.parameters = parameters;
	}
	
	/**
	 * Each call draws a new random version 4 UUID as the id.
	 */
	public static Sender newWithRandomId(String deployment, Hash<String> parameters)
	{
		return new Sender(deployment, parameters, UUIDUtils.generateV4());
	}
	
	public String getId()
	{
		return id;
	}
	
	public String getDeployment()
	{
		return deployment;
	}

	public Hash<String> getParameters()
	{
		return parameters;
	}

	/**
	 * Sets this sender "parameters" attribute    
	 * Warning: parameters Hash is passed by reference so, changes done on the caller will affect the "parameters" attribute
	 */
	public void setParameters(Hash<String> parameters)
	{
		this.parameters = parameters;
	}
	
	/**
	 * Precondition: parameters must be non-null; the sender that TelemetryServiceImpl builds
	 * starts with null, so setParameters has to come first.
	 */
	public void addParameter(String key, String value)
	{
		this.parameters.set(key, value);
	}
	
	public String serialize()
	{
		return JSon.encode(this.toHash());
	}
	
	public Hash<String> toHash()
	{
		Hash<String> hash = new Hash<String>();
		hash.set(ID_KEY, this.id);
		hash.set(DEPLOYMENT_KEY, this.deployment);
		// A null parameters hash yields only id and deployment.
		if (this.parameters != null)
		{
			HashUtils.putAll(this.parameters, hash);
		}
		return hash;
	}
}
