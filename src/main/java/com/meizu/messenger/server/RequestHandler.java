package com.meizu.messenger.server;

import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;

/**
 * 请求处理接口
 */
public interface RequestHandler {
    /**
     * 处理请求
     * @param request 请求数据
     * @param mCallback 返回数据
     * @throws RemoteException
     */
    Bundle handleRequest(Bundle request, ICallback mCallback) throws RemoteException;

    /**
     * 异步处理数据
     * @param request 请求数据
     * @param mCallback 返回数据
     * @throws RemoteException
     */
    void handleRequestAsync(Bundle request, @NonNull ICallback mCallback) throws RemoteException;
}
