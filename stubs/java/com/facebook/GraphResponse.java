// Stand-in for the Facebook SDK's GraphResponse: the answer to a stand-in Graph request, either a
// JSON object or an error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse
{
    private final JSONObject graphObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject graphObject, FacebookRequestError error)
    {
        this.graphObject = graphObject;
        this.error = error;
    }

    public final JSONObject getJSONObject()
    {
        return graphObject;
    }

    public final FacebookRequestError getError()
    {
        return error;
    }

    @Override
    public String toString()
    {
        return "{Response: " + (error != null ? "error: " + error : "graphObject: " + graphObject) + "}";
    }
}
