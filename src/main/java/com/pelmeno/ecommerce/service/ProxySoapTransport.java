/*
 * Wraps the SOAP transport so that each call is logged and then, depending on the static
 * NetworkSwitch.NETWORK flag, either goes to the real endpoint through the superclass or is
 * answered from an XML file bundled in the app's assets. Each call overload logs its arguments and
 * then branches on the flag. The offline branch goes through redirect, which picks the asset from
 * the last path segment of the SOAP action and parses it into the caller's envelope via
 * createParser. dumpEnvelope serializes the outgoing envelope to the debug log.
 */
package com.pelmeno.ecommerce.service;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dalnetix.pelmeno.android.MainApp;
import com.dalnetix.pelmeno.android.NetworkSwitch;
import com.dalnetix.pelmeno.android.util.SoapTransport;
import com.dalnetix.pelmeno.android.util.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * This is a special proxy subclass for {@link SoapTransport}.
 * Read the documentation of each method for more information on
 * what is done differently.
 */
public class ProxySoapTransport extends SoapTransport{
	private static final String TAG = ProxySoapTransport.class.getSimpleName();

	
	public ProxySoapTransport(String url){
		super(url);
	}
	
	/**
	 * Reads the whole asset into memory in 256-byte chunks before parsing, so the asset stream is
	 * already closed when the parser is returned. Namespace processing is on so the envelope can
	 * match namespaced SOAP elements, and the null encoding lets the parser detect the encoding
	 * from the document itself.
	 */
	public XmlPullParser createParser(String path) 
			throws java.io.IOException,
		org.xmlpull.v1.XmlPullParserException { 
        
		Context ctx = MainApp.getContext(); 
    	
    	InputStream is = ctx.getAssets().open(path);
    	
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        while(true){
        	int rd = is.read(buf,0,buf.length);
        	if(rd==-1) break;
        	bos.write(buf,0,rd);
        }
        buf=bos.toByteArray();
        
        is.close();
    	
        InputStream byteInput = new ByteArrayInputStream(buf);
        
        XmlPullParser xp = new KXmlParser();
        xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        xp.setInput(byteInput, null);
    	
		return xp; 
	}	
	
	/**
	 * Stands in for a network round trip: the SOAP action is parsed as a URI and its last path
	 * segment selects the asset, e.g. an action ending in /GetProducts reads
	 * network/ksoap/GetProducts/response.xml. Parsing fills the caller's envelope in place, so
	 * callers read the result from the same envelope as after a real call; a missing asset
	 * surfaces as an IOException from the asset open.
	 */
	private void redirect(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		Log.d(TAG,"redirect:soapAction="+soapAction+",envelope="+envelope);
	       Uri uri = Uri.parse(soapAction);
	       String name = uri.getLastPathSegment();
	       Log.d(TAG,"Redirecting "+name+" to localy saved file.");
	       envelope.parse(createParser("network/ksoap/"+name+"/response.xml"));
	}	
	
    /**
     * Serializes the envelope into memory, appends CRLF, decodes the bytes with the platform
     * default charset and logs the text, formatted by XmlUtils, between separator lines.
     */
    private void dumpEnvelope(SoapEnvelope envelope) throws IOException {
    	
        ByteArrayOutputStream bos = new ByteArrayOutputStream(8192);
        XmlSerializer xw = new KXmlSerializer();
        xw.setOutput(bos, null);
        envelope.write(xw);
  
        // Flushing is needed because the serializer may still hold buffered output after write
        // returns, which would leave the dump truncated.
        xw.flush();
        bos.write('\r');
        bos.write('\n');
        byte[] requestData = bos.toByteArray();
        
        String xml = new String(requestData);
        
        Log.d(TAG, "----------------------------");
        Log.d(TAG, XmlUtils.format(xml));
        Log.d(TAG, "----------------------------");
    }	
    	    
    /**
     * Logs the request and, when the network is switched off, answers it
     * from a locally saved response file instead of doing a real SOAP call.
     */
	@Override
	public void call(String soapAction, SoapEnvelope envelope,
			Cookie[] cookies, boolean isServerCached) throws IOException,
			XmlPullParserException {

		// Only cookie names reach the log; their values are masked.
		Log.d(TAG,"call:soapAction="+soapAction+",envelope="+envelope+",cookies="+cookies+",isServerCached="+isServerCached);
		if(cookies!=null)
			for(Cookie cookie:cookies)
				Log.d(TAG,"cookie:"+cookie.getName()+"=***");
		
		// The envelope is dumped before the branch, so the request is logged on both the online
		// and the offline path.
		dumpEnvelope(envelope);
		
		if(NetworkSwitch.NETWORK){
			super.call(soapAction, envelope, cookies, isServerCached);
		} else {
			redirect(soapAction,envelope);
		}   
	}   
	
	@Override
	public List call(String soapAction,SoapEnvelope envelope, List headers) throws IOException, XmlPullParserException{
		Log.d(TAG,"url:"+this.url);
		Log.d(TAG,"call:soapAction="+soapAction+",envelope="+envelope+",List="+headers);
		// Stays null on the offline path, since the saved response supplies no header list;
		// callers of this overload must handle a null return.
		List list=null;
		
		if(NetworkSwitch.NETWORK){
			list = super.call(soapAction, envelope, headers);
		} else {
			redirect(soapAction, envelope);
		}
		return list;
	}
	
	@Override
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		// Unlike the header-list overload, this one also dumps the envelope before branching.
		Log.d(TAG,"url:"+this.url);
		Log.d(TAG,"call:soapAction="+soapAction+",envelope="+envelope);
		dumpEnvelope(envelope);		
		if(NetworkSwitch.NETWORK){
			super.call(soapAction, envelope);
		} else {
			redirect(soapAction,envelope);
		}
	}
	
}
