/*
 * Defines an Android Binder IPC interface with one call, getPlistType, which returns a string.
 * asInterface gives callers either the local Stub or a Proxy. The Proxy marshals each call into
 * Parcels and sends it through the remote binder. The Stub's onTransact unmarshals the call and
 * runs the real implementation. Both sides must write and read the descriptor token, the exception
 * header and the result in the same order.
 */
package com.dalnetix.pelmeno.shared.settings;

public interface ISharedSettings extends android.os.IInterface
{
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends android.os.Binder implements com.dalnetix.pelmeno.shared.settings.ISharedSettings
{
private static final java.lang.String DESCRIPTOR = "com.dalnetix.pelmeno.shared.settings.ISharedSettings";
/** Construct the stub and attach it to the interface. */
public Stub()
{
this.attachInterface(this, DESCRIPTOR);
}
/**
 * Cast an IBinder object into an com.dalnetix.pelmeno.shared.settings.ISharedSettings interface,
 * generating a proxy if needed.
 */
public static com.dalnetix.pelmeno.shared.settings.ISharedSettings asInterface(android.os.IBinder obj)
{
// A null binder yields null, so callers must check the result before use.
if ((obj==null)) {
return null;
}
// When the service runs in the same process, this returns the Stub itself, so calls skip Parcel
// marshalling entirely.
android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
if (((iin!=null)&&(iin instanceof com.dalnetix.pelmeno.shared.settings.ISharedSettings))) {
return ((com.dalnetix.pelmeno.shared.settings.ISharedSettings)iin);
}
return new com.dalnetix.pelmeno.shared.settings.ISharedSettings.Stub.Proxy(obj);
}
@Override public android.os.IBinder asBinder()
{
return this;
}
@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
{
switch (code)
{
case INTERFACE_TRANSACTION:
{
reply.writeString(DESCRIPTOR);
return true;
}
case TRANSACTION_getPlistType:
{
// Checks the token the Proxy wrote with writeInterfaceToken and rejects calls meant for another
// interface.
data.enforceInterface(DESCRIPTOR);
java.lang.String _result = this.getPlistType();
// The exception header must come before the string because the Proxy calls readException before
// readString.
reply.writeNoException();
reply.writeString(_result);
return true;
}
}
// Any other transaction code falls through to the default Binder handling.
return super.onTransact(code, data, reply, flags);
}
private static class Proxy implements com.dalnetix.pelmeno.shared.settings.ISharedSettings
{
private android.os.IBinder mRemote;
Proxy(android.os.IBinder remote)
{
mRemote = remote;
}
@Override public android.os.IBinder asBinder()
{
return mRemote;
}
public java.lang.String getInterfaceDescriptor()
{
return DESCRIPTOR;
}
@Override public java.lang.String getPlistType() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
java.lang.String _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
// Flag 0 makes the call synchronous, so it blocks until the reply Parcel is filled.
mRemote.transact(Stub.TRANSACTION_getPlistType, _data, _reply, 0);
_reply.readException();
_result = _reply.readString();
}
finally {
// Runs in finally so both pooled Parcels are returned even when transact or readException throws.
_reply.recycle();
_data.recycle();
}
return _result;
}
}
static final int TRANSACTION_getPlistType = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
}
public java.lang.String getPlistType() throws android.os.RemoteException;
}
