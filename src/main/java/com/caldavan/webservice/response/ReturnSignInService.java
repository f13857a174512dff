/*
 * Pairs a ResponseService with a ResultSignIn. toString labels both, puts a dashed line between
 * them and writes NULL when the result is missing.
 */
package com.caldavan.webservice.response;

public class ReturnSignInService {
    public ResponseService response;
    public ResultSignIn result;
    public String toString(){
        return "ReturnSignIn:" +
                "\r\nResponse = "+response.toString()+"\r\n" +
                "----------------"+"\r\n"+
                "Result = "+ (result != null ? result.toString() : "NULL") ;
    }
}
