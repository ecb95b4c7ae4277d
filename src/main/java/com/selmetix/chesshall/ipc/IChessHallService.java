/*
 * Binder interface for reading the signed-in user's id, token, name and avatar number from another
 * app. asInterface returns the in-process implementation when the binder has one; otherwise it
 * wraps the binder in Proxy. Each Proxy getter sends one transaction and reads back a single
 * string.
 */
package com.selmetix.chesshall.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 大厅应用的服务接口（由大厅应用实现，SDK通过绑定服务获取用户信息）
 */
public interface IChessHallService extends IInterface {
	String getUserId() throws RemoteException;

	String getAccessToken() throws RemoteException;

	String getUserName() throws RemoteException;

	String getAvaterNo() throws RemoteException;

	abstract class Stub extends Binder implements IChessHallService {
		private static final String DESCRIPTOR = "com.selmetix.chesshall.ipc.IChessHallService";
		/**
		 * Codes follow declaration order from FIRST_CALL_TRANSACTION. The serving side must use
		 * the same codes and DESCRIPTOR, or a call runs the wrong method.
		 */
		static final int TRANSACTION_getUserId = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getAccessToken = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getUserName = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_getAvaterNo = IBinder.FIRST_CALL_TRANSACTION + 3;

		public static IChessHallService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IChessHallService) {
				return (IChessHallService) local;
			}
			return new Proxy(obj);
		}

		private static class Proxy implements IChessHallService {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			private String call(int code) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Flag 0 makes the call synchronous, so it blocks until the reply is filled.
					mRemote.transact(code, data, reply, 0);
					// Rethrows an exception that the serving side wrote into the reply, before the
					// string is read.
					reply.readException();
					return reply.readString();
				} finally {
					// Recycled in finally so that both pooled parcels go back even when transact
					// or readException throws.
					reply.recycle();
					data.recycle();
				}
			}

			public String getUserId() throws RemoteException {
				return call(TRANSACTION_getUserId);
			}

			public String getAccessToken() throws RemoteException {
				return call(TRANSACTION_getAccessToken);
			}

			public String getUserName() throws RemoteException {
				return call(TRANSACTION_getUserName);
			}

			public String getAvaterNo() throws RemoteException {
				return call(TRANSACTION_getAvaterNo);
			}
		}
	}
}
