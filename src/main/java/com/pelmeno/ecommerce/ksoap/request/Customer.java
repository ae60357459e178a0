/*
 * Holds the customer fields sent in SOAP requests and gives them to the ksoap2 serializer by
 * position. getPropertyCount says how many slots exist, getPropertyInfo names and types each slot
 * in one shared namespace, and getProperty supplies each slot's value. The index constants tie the
 * two lookups together, so a slot's name and its value must keep the same number. Objects only go
 * out on the wire, and setProperty rejects any incoming value.
 */
package com.pelmeno.ecommerce.ksoap.request;

import com.pelmeno.ecommerce.ksoap.KsoapSpec;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class Customer implements KvmSerializable, Serializable
{
	/**
	 * Fixed version id, so Java serialization of Customer stays compatible as long as the fields
	 * do not change.
	 */
	private static final long serialVersionUID = 7734670199084659224L;
	
	/**
	 * Wire positions: the serializer walks from 0 to MAX_INDEX - 1, so elements come out in this
	 * order. MiddleInitial (4) comes before LastName (5), although the fields below are declared
	 * in a different order.
	 */
	protected static final int CUSTOMER_ID_INDEX = 0;
	protected static final int BIRTH_DATE_INDEX  = 1;
	protected static final int EMAIL_INDEX       = 2;
	protected static final int FIRST_NAME_INDEX  = 3;
	protected static final int MIDDLE_INITIAL_INDEX  = 4;
	protected static final int LAST_NAME_INDEX   = 5;
	/**
	 * Equals the number of slots; a new field needs an index below this value, and this value must
	 * then go up by one.
	 */
	protected static final int MAX_INDEX         = 6;
	
	protected Integer  mCustomerId;
	protected Date     mBirthDate;
	protected String   mEmail;
	protected String   mFirstName;
	protected String   mLastName;
	protected String   mMiddleInitial;
	
	/**
	 * Leaves first name, middle initial and last name null, so getProperty returns null for slots
	 * 3 to 5.
	 */
	public Customer(Integer customerId, Date birthDate, String email)
	{
		this.mCustomerId = customerId;
		this.mBirthDate  = birthDate;
		this.mEmail      = email;
	}

	/**
	 * The parameter order first, middle, last matches wire indexes 3, 4 and 5.
	 */
	public Customer(Integer customerId, Date birthDate, String email, String firstName, String middleInitial, String lastName)
	{
		this.mCustomerId   = customerId;
		this.mBirthDate    = birthDate;
		this.mEmail        = email;
		this.mFirstName    = firstName;
		this.mLastName     = lastName;
		this.mMiddleInitial = middleInitial;
	}
	
	public String getFirstName()
	{
		return this.mFirstName;	
	}
	
	public void setFirstName(String firstName)
	{
		this.mFirstName = firstName;
	}
	
	public String getLastName()
	{
		return this.mLastName;	
	}
	
	public void setLastName(String lastName)
	{
		this.mLastName= lastName;
	}
	public String getMiddleInitial()
	{
		return this.mMiddleInitial;
	}
	
	public void setMiddleInitial(String middleInitial)
	{
		this.mMiddleInitial = middleInitial;
	}
 
	public void setCustomerId(Integer customerId)
	{
		this.mCustomerId = customerId;
	}
	
	public Integer getCustomerId()
	{
		return this.mCustomerId;
	}
	
	public void setBirthDate(Date birthDate)
	{
		this.mBirthDate = birthDate;
	}
	
	public Date getBirthDate()
	{
		return this.mBirthDate;
	}	
	
	public void setEmail(String email)
	{
		this.mEmail = email;
	}
	
	public String getEmail()
	{
		return this.mEmail;
	}

	@Override
	public Object getProperty(int index) 
	{
		Object prop = null;
		// Id and birth date are passed to KsoapSpec.requireValue before use; the other four slots
		// return the field as stored, null included.
		switch (index) 
		{
			case CUSTOMER_ID_INDEX:
				KsoapSpec.requireValue(this.mCustomerId, "CustomerId");
				prop = this.mCustomerId;
				break;
			case BIRTH_DATE_INDEX:
				KsoapSpec.requireValue(this.mBirthDate, "BirthDate");
				// The date goes out as text from the shared formatter, which matches the String
				// type declared for this slot in getPropertyInfo.
				prop = KsoapSpec.DATE_FORMATTER.format(this.mBirthDate);
				break;
			case EMAIL_INDEX:
				prop = this.mEmail;
				break;
			case FIRST_NAME_INDEX:
				prop = this.mFirstName;
				break;
			case MIDDLE_INITIAL_INDEX:
				prop = this.mMiddleInitial;
				break;
			case LAST_NAME_INDEX:
				prop = this.mLastName;
				break;
			// Any index outside 0..5 is rejected rather than mapped to a null value.
			default: 
				throw new IllegalArgumentException("Unknown property index");
		}
		return prop;
	}

	@Override
	public int getPropertyCount() 
	{
		// Six slots, so the serializer asks for indexes 0 to 5, which matches every case in both
		// switches.
		return MAX_INDEX;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) 
	{
		// Each case sets type, element name and namespace. The element names here are what the
		// service receives, not the Java field names.
		switch (index) 
		{
			case CUSTOMER_ID_INDEX:
				KsoapSpec.requireValue(this.mCustomerId, "CustomerId");
				info.setType(Integer.class);
				info.setName("CustomerId");
				info.setNamespace("http://customer.dalnetix.com/2011/02/01");
				break;
			case BIRTH_DATE_INDEX:
				KsoapSpec.requireValue(this.mBirthDate, "BirthDate");
				info.setType(String.class);
				info.setName("BirthDate");
				info.setNamespace("http://customer.dalnetix.com/2011/02/01");
				break;
			case EMAIL_INDEX:
				info.setType(String.class);
				info.setName("Email");
				info.setNamespace("http://customer.dalnetix.com/2011/02/01");
				break;	
			case FIRST_NAME_INDEX:
				info.setType(String.class);
				info.setName("FirstName");
				info.setNamespace("http://customer.dalnetix.com/2011/02/01");
				break;
			case MIDDLE_INITIAL_INDEX:
				info.setType(String.class);
				info.setName("MiddleInitial");
				info.setNamespace("http://customer.dalnetix.com/2011/02/01");
				break;
			case LAST_NAME_INDEX:
				info.setType(String.class);
				info.setName("LastName");
				info.setNamespace("http://customer.dalnetix.com/2011/02/01");
				break;	
			default: 
				throw new IllegalArgumentException("Unknown property index");
		}
	}

	@Override
	public void setProperty(int index, Object property) 
	{
		// Only outbound serialization is supported; building a Customer from a response throws
		// here.
		throw new UnsupportedOperationException(Customer.class + " deserializer is not impleted");
	}
}
