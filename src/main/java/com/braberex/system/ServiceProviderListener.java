/*
 * Service calls report by service name, URL calls by URL; each callback gets the parameters sent,
 * status and answer text.
 */
package com.braberex.system;

import com.braberex.std.Hash;

/**
 * Receives the answers of ServiceProvider.callService and callURL.
 */
public interface ServiceProviderListener
{
    public void serviceAnswerReceived(String serviceName, Hash<String> parameters, int status, String answer);

    public void urlAnswerReceived(String url, Hash<String> parameters, int status, String answer);
}
