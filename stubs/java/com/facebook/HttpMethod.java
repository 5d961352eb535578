// Stand-in for the Facebook SDK's HttpMethod: the method of a Graph request (the app only reads).
package com.facebook;

public enum HttpMethod
{
    GET
}
