package com.zaldalia.p27.un.lib.inter;

import com.zaldalia.p27.un.lib.bluetooth4.DcBleDevice;

import java.util.List;
import java.util.Map;

/**
 * Callbacks posted through the controller's Handler run on its Looper thread. The others run on
 * the thread that triggers them.
 */
public interface DCSwiperControllerListener {

	/**
	 * 等待连接设备
	 */
	void onWaitingForDevice();

	/**
	 * 设备处于等待刷卡状态
	 */
	void onWaitingForCardSwipe();
	/**
	 * 设备连接成功
	 */
	void onDeviceConnected();
	
	/**
	 * 设备断开连接
	 */
	void onDeviceDisconnected();
	/**
	 * 设备列表刷新
	 */
	void onDeviceListRefresh(List<DcBleDevice> list);
	/**
	 * 停止设备扫描
	 */
	void onDeviceScanStopped();
	
	/**
	 * 出错
	 * @param errorCode 错误码
	 */
	void onError(int errorCode);
	
	/**
	 * 返回设备信息
	 * @param deviceInfo K-V对形式的设备信息
	 */
	void onReturnDeviceInfo(Map<String, String> deviceInfo);

	/**
	 * 设备连接失败
	 */
	void onDeviceConnectedFailed();

	/**
	 * 设备扫描中
	 */
	void onDeviceScanning();

	/**
	 * cardInfo is null when reading failed; onError or onTimeout has already been called.
	 */
	void onReturnCardInfo(Map<String, String> cardInfo);

	void onTimeout();
}
