/*
 * Abstract base for each billing method, holding its settings as strings behind public setters and
 * getters. readProfile records the key as the profile id, loads billing.properties through
 * AppContext, and passes each "<key>.<Name>" entry to the matching setName method by reflection,
 * so subclasses that add public String setters can also be filled from the file. Subclasses supply
 * configure(key) and, through PurchaseHandler, the purchase behaviour.
 */
package com.solsatra.android2d.iap.billings;

import com.solsatra.android.common.AppContext;
import com.solsatra.android2d.iap.PurchaseHandler;
import com.solsatra.android2d.iap.util.Logger;

import java.io.InputStream;
import java.util.Properties;

public abstract class BillingProfile implements PurchaseHandler
{
	/**
	 * Tag passed to Logger for every message from this class.
	 */
	private static final String TAG = "IAP-Billing";

	/**
	 * Fields start as "" so their getters return an empty string, not null, when the file has no
	 * entry; productName has no initial value, so getProductName returns null until it is set.
	 */
	private String billingType      	= "";
	private String price				= "";
	private String currency				= "";
	private String formattedPrice		= "";
	private String tnc					= "";
	private String type 				= "";
    private String profId 				= "";
    private String profSubtype 			= "";
    private String productName;
	private String url					= "";
	private String proxyServer			= "";
	private String proxyPort			= "";
	private boolean enabled            	= false;
	private String serverNumber			= "";
	private String alias 				= "";
	private String region 				= "";
	private String currencyCode			= "";
	private String countryCode			= "";
	private String locale				= "";
	private String language				= "";
	private String timezone				= "";
    private String serverName			= "";
	private String serverAddress		= "";

    private String serviceCode			= "";

    private String description			= "";

    private String smsPort				= "";
    private String smsNumber			= "";
    private String smsMessage			= "";

    private String httpUrl				= "";
    private String httpPath				= "";

    private String apiKey               = "";

    private String channelId            = "";

	public BillingProfile() { }
	
	public abstract void configure( String key );

	/**
	 * Reads the profile key (an item, or a billing method's own) from the app's settings file
	 * billing.properties, whose lines "<key>.<Name>=value" go to setName(value); the key itself is
	 * the profile id.
	 */
	protected void readProfile( String key )
	{
		// The id is set before the file is read, so it is kept even when loading fails.
		setProfId( key );
		Properties settings = new Properties();
		try
		{
			InputStream in = AppContext.getResourceAsStream( "billing.properties" );
			settings.load( in );
			in.close();
		}
		catch ( Exception e )
		{
			// Any failure to load is only logged; the loop below then runs over whatever entries
			// were loaded, possibly none, and every field not set keeps its default.
			Logger.log( TAG, "No billing settings: " + e );
		}
		// Only names starting with the key and a dot are used. For key "gold", "gold.Price=0.99"
		// gives the suffix "Price" and calls setPrice("0.99"), while "golden.Price" is skipped.
		// The suffix must match the setter name's case, so "gold.price" finds no method.
		for ( String name : settings.stringPropertyNames() )
		{
			if ( ! name.startsWith( key + "." ) )
				continue;
			try
			{
				// getMethod looks only for public methods taking one String, searched on the
				// runtime class, so setters added in a subclass are found. Property order is not
				// fixed, so setters must not rely on each other.
				getClass().getMethod( "set" + name.substring( key.length() + 1 ), String.class ).invoke( this, settings.getProperty( name ) );
			}
			catch ( Exception e )
			{
				// A name with no matching setter, or a setter that throws, is logged and skipped;
				// the remaining entries are still applied.
				Logger.log( TAG, "Unknown billing setting " + name );
			}
		}
	}
	
	/**
	 * Returns true for any non-null string with at least one character, so " " counts as not
	 * empty.
	 */
	public boolean isNotEmpty( String value )
	{
		 return ( value != null && ! value.equals( "" ) );
	}

    public void setBillingType( String billingType )
    {
        this.billingType = billingType ;
    }

    public void setPrice( String value )
    {
        this.price = value;
    }

	public void setCurrency( String value )
	{
		this.currency = value ;
	}

	public void setTnc( String value )
	{
		this.tnc = value;
	}

	public void setType( String value )
	{
		this.type = value;
	}
	
	public void setServerNumber( String value )
	{
		this.serverNumber = value;
	}

    public void setServerName( String value )
    {
        this.serverName = value;
    }

	public void setServerAddress( String value )
	{
		this.serverAddress = value;
	}

	public void setAlias( String value )
	{
		this.alias = value;
	}

    public void setServiceCode( String value )
    {
        this.serviceCode = value;
    }

    public void setSmsNumber( String value )
    {
        this.smsNumber = value;
    }

    public void setSmsMessage( String value )
    {
        this.smsMessage = value;
    }

    public void setApiKey( String value )
    {
        this.apiKey = value;
    }

    public void setSmsPort( String value )
    {
        this.smsPort = value;
    }

    public void setHttpUrl( String value )
    {
        this.httpUrl = value;
    }
    public void setHttpPath( String value )
    {
        this.httpPath = value;
    }

    public void setDescription( String value )
    {
        this.description = value;
    }
    
    public void setProductName( String value )
    {
        this.productName = value;
    }

    public void setProfId( String value )
    {
        this.profId = value;
    }

    public void setProfSubtype( String value )
    {
        this.profSubtype = value;
    }

    public void setProxyServer( String value )
    {
        this.proxyServer = value;
    }

    public void setProxyPort( String value )
    {
        this.proxyPort = value;
    }

	public void setRegion( String value )
	{
		this.region = value;
	}

	public void setCurrencyCode( String value )
	{
		this.currencyCode = value;
	}

	public void setEnabled( String value )
	{
        // Reset first so that a later call with any value other than "1" turns the profile off
        // again.
        this.enabled = false;
		// Only "1", after trimming, enables; "true", "yes" or "" leave it disabled. A null value
		// throws NullPointerException.
		if ( value.trim().equals( "1" ) )
        {
            this.enabled = true;
        }

	}

	public void setCountryCode( String value )
	{
		this.countryCode = value;
	}

	public void setLocale( String value )
	{
		this.locale = value;
	}

	public void setLanguage( String value )
	{
		this.language = value;
	}

	public void setTimezone( String value )
	{
		this.timezone = value;
	}

	public void setFormattedPrice( String value )
	{
		this.formattedPrice = value;
	}

	/**
	 * The setter name is setURL, so a properties entry must use the suffix "URL" to reach it.
	 */
	public void setURL( String value )
	{
		this.url = value;
	}

	public String getType() 
	{
		return type;
	}
	
	public String getURL()
	{
	    return url;
	}

    public String getServerNumber() { return serverNumber; }

    public String getServerName() { return serverName; }

    public String getServerAddress() { return serverAddress; }

    public String getAlias() { return alias; }

    public String getServiceCode() { return serviceCode; }

    public String getSmsPort() { return smsPort; }

    public String getSmsNumber() { return smsNumber; }

    public String getSmsMessage() { return smsMessage; }

    public String getApiKey() { return apiKey; }

    public String getHttpUrl() { return httpUrl; }

    public String getHttpPath() { return httpPath; }

    public String getDescription() { return description; }
    
    public String getProductName() { return productName; }

    public String getProfId() { return profId; }

    public String getProfSubtype() { return profSubtype; }

    public String getProxyServer() { return proxyServer; }

    public String getBillingType() { return billingType; }

    public String getProxyPort() { return proxyPort; }


	public String getCurrency() { return currency; }

	public String getTnc() { return tnc; }

	public String getRegion() { return region; }

	public String getCurrencyCode() { return currencyCode; }

	public boolean isEnabled() { return enabled; }

	public String getCountryCode() { return countryCode; }

	public String getLocale() { return locale; }

	public String getLanguage() { return language; }

	public String getTimezone() { return timezone; }

	public String getFormattedPrice() { return formattedPrice; }

    public String getPrice() { return price; }

    public String getChannelId() { return channelId; }

    public void setChannelId(String channelId)
    {
        this.channelId = channelId;
    }

    
    @Override
    public String toString()
    {
        // Only part of the state is listed: id, billing type, price, currency, formatted price,
        // terms, URL, proxy, alias and server number. SMS, HTTP, region and locale settings are
        // left out, and the text ends with a newline.
        return
            "ProfID: '" + profId + "' BillingType: '" + billingType + "' Price: '" + price  + "' Currency: '" + currency + "(' Formatted Price: '" + formattedPrice + ")' TNC: '" + tnc + "' URL: '" + url + "' Proxy Server: '" + proxyServer + "' Proxy Port: '" + proxyPort + "' Alias: '" + alias + "' ServerNumber: '" + serverNumber + "\n";
    }
}
