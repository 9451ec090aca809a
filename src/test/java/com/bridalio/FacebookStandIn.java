package com.bridalio;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;

/**
 * Stand-in for Facebook's Graph API (a sign-in service, not rebuilt), registered for every run in
 * robolectric.properties: every request of the SDK goes through executeBatchAndWait, which here opens no
 * connection and answers from the account that signed in on Facebook's page, as a test plays it.
 */
@Implements(Request.class)
public class FacebookStandIn {
	/** The account that signed in. */
	public static String id, name;
	/** The permissions that sign-in granted. */
	public static final List<String> granted = new ArrayList<>();
	/** Each POST: its graph path and parameters. */
	public static final List<Object[]> posted = new ArrayList<>();

	/**
	 * Answers each request of the batch in order, so the response list lines up with the batch the
	 * SDK sent.
	 */
	@Implementation
	protected static List<Response> executeBatchAndWait(RequestBatch batch) throws Exception {
		JSONArray answers = new JSONArray();
		for (Request request : batch) {
			JSONObject body = new JSONObject();
			if (request.getHttpMethod() == HttpMethod.POST) {
				// A new Bundle holds the parameters as they were at send time, which is what a
				// test later reads from posted.
				posted.add(new Object[] { request.getGraphPath(), new Bundle(request.getParameters()) });
				// The POST count makes each answer's id distinct: the third POST for id "100042"
				// answers "100042_3".
				body.put("id", id + "_" + posted.size());
			} else if ("me".equals(request.getGraphPath())) {
				body.put("id", id).put("name", name);
			} else if ("me/permissions".equals(request.getGraphPath())) {
				JSONArray data = new JSONArray();
				for (String permission : granted) {
					data.put(new JSONObject().put("permission", permission).put("status", "granted"));
				}
				body.put("data", data);
			}
			// Paths not matched above still answer code 200, with an empty body.
			answers.put(new JSONObject().put("code", 200).put("body", body));
		}
		// one request gets its body alone, a batch one answer per request
		String text = batch.size() == 1 ? answers.getJSONObject(0).get("body").toString() : answers.toString();
		// The responses are built and the request callbacks run through reflection before the list
		// returns, as the SDK's own call would do.
		List<Response> responses = ReflectionHelpers.callStaticMethod(Response.class, "createResponsesFromString",
				from(String.class, text), from(HttpURLConnection.class, null), from(RequestBatch.class, batch), from(boolean.class, false));
		ReflectionHelpers.callStaticMethod(Request.class, "runCallbacks", from(RequestBatch.class, batch), from(List.class, responses));
		return responses;
	}
}
