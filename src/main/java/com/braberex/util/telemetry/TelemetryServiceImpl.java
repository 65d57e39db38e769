/*
 * Sends telemetry messages as JSON requests to one url, either one message per request or, in lazy
 * mode, queued into batches sized below BATCH_MAX_SIZE characters. Each body carries the messages,
 * the sender and the session. Its connection and body are stored under a fresh random request id,
 * which the status callback uses to retry, split or drop the request. A built-in logger reports
 * failures back through sendMessage as topic 0 messages.
 */
package com.braberex.util.telemetry;

import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Std;
import com.braberex.system.LocalStorage;
import com.braberex.system.UUIDUtils;
import com.braberex.util.json.JSon;
import com.braberex.util.sys.HttpConnection;
import com.braberex.util.sys.HttpConnectionListener;
import com.braberex.util.type.Arrays;
import com.braberex.util.type.HashUtils;

import java.util.Iterator;

public class TelemetryServiceImpl implements TelemetryService, HttpConnectionListener
{
	public static final String HEADER_API_KEY_KEY         = "x-api-key";
	public static final String HEADER_ACCEPT_VERSION_KEY  = "accept-version";
	public static final String HEADER_ACCEPT_VERSION_VALUE = "1.0.0";
	public static final String HEADER_CONTENT_TYPE_KEY    = "Content-Type";
	public static final String HEADER_CONTENT_TYPE_VALUE  = "application/json";
	
	public static final String BODY_MESSAGES_KEY = "messages";
	public static final String BODY_SENDER_KEY   = "sender";
	public static final String BODY_SESSION_KEY  = "session";
	public static final String BODY_TEST_KEY     = "test";
	public static final String BODY_TEST_VALUE   = "200";
	
	public static final String OPTIONS_KEY = "options";
	public static final String HEADERS_KEY = "headers";
	public static final String BODY_KEY    = "body";
	
	public static final int    STATUS_SERVER_ERROR = 500;
	public static final int    STATUS_LIMIT_EXCEEDED = 429;
	public static final int    STATUS_PAYLOAD_TOO_LARGE = 413;
	public static final int    STATUS_CLIENT_ERROR = 400;
	public static final int    STATUS_REDIRECTION = 300;
	public static final int    STATUS_SUCCESS = 200;
	
	public static final String MESSAGE_UNKNOWN = "UNKNOWN ERROR";
	public static final String MESSAGE_SERVER_ERROR = "SERVER_ERROR";
	public static final String MESSAGE_LIMIT_EXCEEDED = "LIMIT EXCEEDED";
	public static final String MESSAGE_PAYLOAD_TOO_LARGE = "PAYLOAD TOO LARGE";
	public static final String MESSAGE_CLIENT_ERROR = "CLIENT ERROR";
	public static final String MESSAGE_REDIRECTION = "STATUS REDIRECTION";
	public static final String MESSAGE_SUCCESS = "SUCCESS";
	
	public static final String LOCAL_USER_ID = "localUserId";
	
	/**
	 * Measured in characters of serialized JSON, not bytes; a message whose size plus the sender
	 * and session sizes reaches this is dropped without any request.
	 */
	public static final int BATCH_MAX_SIZE = 1000000;

	/**
	 * A request answered with 429 or a status from 500 up is sent again at most this many times.
	 */
	public static final int MAX_RETRIES = 3;

	/**
	 * This map and the next two are keyed by the request id from newHttpConnection and are cleared
	 * together when a request ends.
	 */
	private Hash<HttpConnection> pendingRequests;
	private Hash<Hash<Object>> requestData;
	private Hash<Integer> requestRetries;
	private Hash<String> requestMessages;

	/**
	 * Queue used only in lazy mode; batchSize holds the sum of the serialized lengths of its
	 * messages.
	 */
	private Array<Message> messages;

	protected Sender sender;
	protected Session session;

	private TelemetryLogger logger;
	
	private String apiKey;
	private String url;
	private String deploymentId;
	
	private int batchSize;
	private int messageMaxSize;
	
	private boolean testMode;
	private boolean lazyMode;
	
	public TelemetryServiceImpl(String url, String apiKey, String deploymentId)
	{
		this.batchSize = 0;
		this.testMode = false;
		this.lazyMode = false;
		
		this.url = url;
		this.apiKey = apiKey;
		this.deploymentId = deploymentId;

		this.messages = new Array<Message>();
		this.pendingRequests = new Hash<HttpConnection>();
		this.requestData = new Hash<Hash<Object>>();
		this.requestRetries = new Hash<Integer>();
		this.requestMessages = populateRequestErrors();
		this.sender = new Sender(deploymentId, null, this.getUserId());
		this.session = new Session(null);
		// The logger feeds its messages back into this service, and at DEBUG every level it is
		// given passes its filter.
		this.logger = new TelemetryLoggerImpl(this, LoggingLevel.DEBUG);
	}
	
	public void setTestMode(boolean testMode)
	{
		this.testMode = testMode;
	}
	
	public void setLazyMode(boolean lazyMode)
	{
		this.lazyMode = lazyMode;
	}
	
	public void sendMessage(Message message)
	{
		String serializedMessage = message.serialize();
		int messageSize = serializedMessage.length();
		
		// batchBaseSize checks the message alone with the sender and session, while batchNewSize
		// estimates the queued batch including the message. Example with a base of 200 and 900,000
		// queued: 700 is under the limit, and about (200 + 900,000) × 1.1 + 500 ≈ 990,720 still
		// fits, so the message is only queued.
		int batchBaseSize = this.getBaseSize() + messageSize;
		int batchNewSize = this.getBatchSize() + messageSize;

		if (batchBaseSize < BATCH_MAX_SIZE)
		{
			if (this.lazyMode)
			{
				// With 910,000 queued the estimate is about 1,001,720, which is over the limit.
				// The queue is therefore sent first under the current page, then the page advances
				// and the new message starts a fresh batch.
				if (batchNewSize > BATCH_MAX_SIZE)
				{
					Array<Message> batch = this.messages;
					this.sendBatch(batch);
					// batch is the same array as the queue, so it is cleared only after sendBatch
					// has turned it into hashes.
					Arrays.clear(this.messages);
					this.session.incrementPageBy(1);
					this.batchSize = 0;
				}

				this.messages.push(message);
				this.batchSize += messageSize;
			}
			else
			{
				Array<Message> batch = new Array<Message>();
				batch.push(message);
				this.sendBatch(batch);
			}
		}
	}
	
	private int getBaseSize()
	{
		int size = 0;
		
		size = this.sender.serialize().length();
		size += this.session.serialize().length();

		return size;
	}
	
	private int getBatchSize()
	{
		int size = this.getBaseSize() + this.batchSize;
		
		size = (int)(size * 1.1);
		
		return size;
	}
	
	private String getUserId()
	{
		// Reuses the id stored under localUserId; the first run creates a random version 4 UUID
		// and stores it.
		String id = LocalStorage.getItem(LOCAL_USER_ID);

		if (id == null)
		{
			id = UUIDUtils.generateV4();
			LocalStorage.setItem(LOCAL_USER_ID, id);
		}
		
		return id;
	}
	
	protected void sendBatch(Array<Message> messages)
	{
		Hash<Object> bodyHash = new Hash<Object>();
		bodyHash.set(BODY_MESSAGES_KEY, Message.toHashArray(messages));
		bodyHash.set(BODY_SENDER_KEY, this.sender.toHash());
		bodyHash.set(BODY_SESSION_KEY, this.session.toHash());
		this.makeRequest(bodyHash);
	}
	
	/**
	 * Describes the url, headers and JSON body of a request for the queued messages without
	 * sending anything or clearing the queue; unlike makeRequest it adds no test key.
	 */
	public Hash<Object> getBatch()
	{
		if (this.messages.length() > 0)
		{
			Hash<Object> requestHash = new Hash<Object>();
			
			Hash<Object> optionsHash = new Hash<Object>();
			optionsHash.set("url", this.url);
			
			Hash<Object> headersHash = new Hash<Object>();
			headersHash.set(HEADER_API_KEY_KEY, this.apiKey);
			headersHash.set(HEADER_CONTENT_TYPE_KEY, HEADER_CONTENT_TYPE_VALUE);
			
			Hash<Object> bodyHash = new Hash<Object>();
			bodyHash.set(BODY_MESSAGES_KEY, Message.toHashArray(this.messages));
			bodyHash.set(BODY_SENDER_KEY, this.sender.toHash());
			bodyHash.set(BODY_SESSION_KEY, this.session.toHash());
			String body = JSon.encode(bodyHash);

			requestHash.set(OPTIONS_KEY, optionsHash);
			requestHash.set(HEADERS_KEY, headersHash);
			requestHash.set(BODY_KEY, body);
			
			return requestHash;
		}
			
		return null;
	}
	
	private Hash<HttpConnection> newHttpConnection()
	{
		Hash<HttpConnection> newConnectionHash = new Hash<HttpConnection>();
		
		// The returned hash has exactly one entry, mapping a new random request id to its
		// connection, which reports back to this service as its listener.
		String newRequestId = UUIDUtils.generateV4();
		HttpConnection newHttpConnection = new HttpConnection(this.url, newRequestId, this);
		newHttpConnection.setHeader(HEADER_API_KEY_KEY, this.apiKey);
		newHttpConnection.setHeader(HEADER_CONTENT_TYPE_KEY, HEADER_CONTENT_TYPE_VALUE);
		
		newConnectionHash.set(newRequestId, newHttpConnection);
		
		return newConnectionHash;
	}
	
	private static Hash<String> populateRequestErrors()
	{
		Hash<String> requestErrors = new Hash<String>();
		requestErrors.set(STATUS_SUCCESS + "", MESSAGE_SUCCESS);
		requestErrors.set(STATUS_CLIENT_ERROR + "", MESSAGE_CLIENT_ERROR);
		requestErrors.set(STATUS_REDIRECTION + "", MESSAGE_REDIRECTION);
		requestErrors.set(STATUS_PAYLOAD_TOO_LARGE + "", MESSAGE_PAYLOAD_TOO_LARGE);
		requestErrors.set(STATUS_LIMIT_EXCEEDED + "", MESSAGE_LIMIT_EXCEEDED);
		requestErrors.set(STATUS_SERVER_ERROR + "", MESSAGE_SERVER_ERROR);
		return requestErrors;
	}
	
	private void makeRequest(Hash<Object> bodyHash)
	{
		// The test key goes into the stored body too, so requestData holds what was actually
		// posted.
		if (this.testMode)
		{
			bodyHash.set(BODY_TEST_KEY, BODY_TEST_VALUE);
		}
		
		Hash<HttpConnection> connections = this.newHttpConnection();
		Array<String> connectionKeys = HashUtils.getKeys(connections);
		String requestId = connectionKeys.$(0);
		HttpConnection connection = connections.get(requestId);
		
		String postData = JSon.encode(bodyHash);
		
		this.makeRequestImpl(connection, postData);
		
		// Body and connection are kept under the request id so onHTTPStatus can retry, split or
		// report the request.
		this.requestData.set(requestId, bodyHash);
		this.pendingRequests.set(requestId, connection);
	}
	
	/**
	 * Retries in onHTTPStatus call connection.request again without this method, reusing the post
	 * data set here.
	 */
	public void makeRequestImpl(HttpConnection connection, String postData)
	{
		connection.setPostData(postData);
		connection.request(true);
	}
	
	
	public void onHTTPData(String data, String request){}

	public void onHTTPError(String error, String request){}
	
	public void onHTTPStatus(int status, String request)
	{
		HttpConnection connection = this.pendingRequests.get(request);
		Hash<Object> data = this.requestData.get(request);
		
		// Statuses missing from requestMessages, such as 503, are reported as UNKNOWN ERROR.
		String message = this.requestMessages.get(status + "");
		message = (message == null ? MESSAGE_UNKNOWN : message);

		// Status 500 and above, and 429, are retried on the same connection and keep their stored
		// entries, up to MAX_RETRIES times; then the request ends like the failures below.
		Integer retries = this.requestRetries.get(request);
		retries = (retries == null ? 0 : retries);
		// Example: a request answered with 503 four times is retried after each of the first three
		// answers, with retries going 1, 2, 3. The fourth answer finds 3, fails this test and ends
		// in the branch below with an ERROR log.
		if ((status >= STATUS_SERVER_ERROR || status == STATUS_LIMIT_EXCEEDED) && retries < MAX_RETRIES)
		{
			this.requestRetries.set(request, retries + 1);
			if (!this.carriesLogMessages(data))
			{
				this.logger.log(message, LoggingLevel.WARNING);
			}
			connection.request(true);
		}
		else if (status >= STATUS_CLIENT_ERROR)
		{
			// Each message of the rejected batch re-enters sendMessage alone, so outside lazy mode
			// each one becomes its own request, while in lazy mode they are queued again.
			if (status == STATUS_PAYLOAD_TOO_LARGE)
			{
				Array<Object> messagesArray = JSon.getArray(data.get(BODY_MESSAGES_KEY));
				Iterator<Object> iterator = messagesArray.iterator();
				while (iterator.hasNext())
				{
					// The body holds each message as its hash (Message.toHash); as the parameters of
					// a new message with its topic, it serializes the same again.
					Hash<String> m = (Hash<String>) iterator.next();
					this.sendMessage(new Message(Std.parseInt(m.get("topic")), m));
				}
			}

			this.pendingRequests.remove(request);
			this.requestData.remove(request);
			this.requestRetries.remove(request);

			// Failures of requests that carry logger messages are not logged again.
			if (!this.carriesLogMessages(data))
			{
				this.logger.log(message, LoggingLevel.ERROR);
			}
		}
		else if (status >= STATUS_SUCCESS && status < STATUS_REDIRECTION)
		{
			//we could log this.
			this.pendingRequests.remove(request);
			this.requestData.remove(request);
			this.requestRetries.remove(request);
		}
	}	

	/**
	 * Returns the live sender, so parameters added through it appear in every later request body.
	 */
	public Sender getSender(){
		return this.sender;
	}

	/**
	 * True when any message in the body has topic 0, the topic TelemetryLoggerImpl uses. A logged
	 * failure is itself a topic 0 request, so logging its failure in turn could chain without end.
	 */
	private boolean carriesLogMessages(Hash<Object> data)
	{
		if (data == null)
		{
			return false;
		}
		Array<Object> messagesArray = JSon.getArray(data.get(BODY_MESSAGES_KEY));
		Iterator<Object> iterator = messagesArray.iterator();
		while (iterator.hasNext())
		{
			Hash<String> m = (Hash<String>) iterator.next();
			if (Std.parseInt(m.get("topic")) == 0)
			{
				return true;
			}
		}
		return false;
	}
}
