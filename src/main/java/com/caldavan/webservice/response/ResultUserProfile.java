/*
 * An empty type with no fields or methods, so it carries no data.
 */
package com.caldavan.webservice.response;

public class ResultUserProfile {
}
