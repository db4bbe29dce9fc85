/*
 * Runs one camera connection on its own thread. It reads bytes until the camera answers the
 * handshake with byte 1, resending security+"sj" about once a second, and gives up after ten
 * tries. It then splits the byte stream into frames: byte 1, a four-byte little-endian total
 * length, the image data, and a last byte that selects GIF (0) or JPG (1). Each image goes to
 * Mobile.showPic. On any error the socket is closed and Mobile.handlerTimeOut is called.
 */
package com.ixtatra.smarthome.camera;

import com.ixtatra.smarthome.repository.util.ConstantsCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SJHandler extends Thread {
	
	private BaseSJCamera baseSJCamera;

	public SJHandler(BaseSJCamera baseSJCamera) {
		this.baseSJCamera = baseSJCamera;
	}

	/**
	 * Volatile, so a stop requested from another thread is seen by this loop.
	 */
	private volatile boolean isStop = false;

	@Override
	public void run() {
		try {
			OutputStream os = baseSJCamera.getSocket().getOutputStream();
			InputStream is = baseSJCamera.getSocket().getInputStream();
			// Counts resends. After ten bytes other than 1, the handshake is abandoned.
			int i = 0;
			while (true) {
				int handlerResp = is.read();
				if (handlerResp == 1) {
					baseSJCamera.setHand(true);
					break;
				}
				Thread.sleep(1000);
				os.write((baseSJCamera.getSecurity() + "sj").getBytes());
				os.flush();
				i++;

				// A stop request is only noticed between reads, so it can wait as long as the
				// socket read timeout.
				if (this.isStop) {
					if (!baseSJCamera.getSocket().isClosed()) {
						baseSJCamera.getSocket().close();
					}
					return;
				}

				if (i >= 10) {
					if (!baseSJCamera.getSocket().isClosed()) {
						try {
							baseSJCamera.getSocket().close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					baseSJCamera.getMobile().handlerTimeOut();
					return;
				}
			}
			if (baseSJCamera.isHand()) {
				byte[] target = null;
				// templete holds the bytes not yet parsed, with walk of them valid, and current
				// receives each read. A frame must fit within the 50 KB buffer.
				byte[] templete = new byte[1024 * 50];
				byte[] current = new byte[1024 * 50];
				int walk = 0;
				while (true) {
					int remaining = templete.length - walk;
					if (remaining <= 0) {
						throw new IOException("Picture buffer full");
					}
					// The read is limited to the free space in templete, so the copy below can
					// never overrun it.
					int readCount = is.read(current, 0, Math.min(current.length, remaining));
					if (readCount == -1) {
						throw new IOException("Stream closed by the camera");
					}
					if (readCount > 0) {
						System.arraycopy(current, 0, templete, walk, readCount);
						walk += readCount;
						// Looping lets a single read that holds several complete frames deliver
						// all of them.
						while (templete[0] == 1) {// 开始新图片，转为类型、长度信息
							if (walk < 5) {// 若长度判定字节都没收满，读下一个current
								break;
							}

							byte[] byte_len = new byte[4];
							System.arraycopy(templete, 1, byte_len, 0, byte_len.length);
							int package_len = this.packageLength(byte_len);
							// The length counts the 5-byte header and the suffix byte. A value of
							// 5 or less leaves no room for data, and anything above the buffer
							// size minus 5 could never fit.
							if (package_len <= 5 || package_len > templete.length - 5) {
								throw new IOException("Invalid package length: " + package_len);
							}

							if (walk < package_len) {// 读下一个current
								break;
							} else {
								ConstantsCode.PIC_SUFFIX suffix = null;
								if (templete[package_len - 1] == 0 || templete[package_len - 1] == 1) {
									if (templete[package_len - 1] == 0) {
										suffix = ConstantsCode.PIC_SUFFIX.GIF;
									} else if (templete[package_len - 1] == 1) {
										suffix = ConstantsCode.PIC_SUFFIX.JPG;
									}
									// The data lies between the header and the suffix byte. For
									// example, a length of 106 gives 100 bytes, copied from offset
									// 5.
									target = new byte[package_len - 6];
									System.arraycopy(templete, 5, target, 0, target.length);
									baseSJCamera.getMobile().showPic(target, suffix);
									// Keeps any bytes that follow the frame. For example, with
									// walk 120 and length 100, the 20 trailing bytes move to the
									// front and walk becomes 20.
									walk -= package_len;
									byte[] cur_package = new byte[walk];
									System.arraycopy(templete, package_len, cur_package, 0, cur_package.length);// 将后面的信息依次向前移位
									System.arraycopy(cur_package, 0, templete, 0, cur_package.length);
								} else {
									throw new IOException("Invalid picture suffix");
								}
							}
						}
					}
					if (this.isStop) {
						if (!baseSJCamera.getSocket().isClosed()) {
							baseSJCamera.getSocket().close();
						}
						break;
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including a read timeout or the camera closing the stream, closes the
			// socket and reports handlerTimeOut.
			if (!baseSJCamera.getSocket().isClosed()) {
				try {
					baseSJCamera.getSocket().close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			baseSJCamera.getMobile().handlerTimeOut();
			return;
		}
	}

	/**
	 * Little-endian: b[0] is the lowest byte, and negative bytes are first masked to 0..255. For
	 * example, {0x10,0x02,0,0} gives 16 + 2·256 = 528.
	 */
	public int packageLength(byte[] b) {
		int num = 0;
		for (int i = b.length - 1; i >= 0; i--) {
			int j = (b[i] < 0) ? (b[i] & 0xff) : b[i];
			num += j << (i * 8);
		}
		return num;
	}

	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}
}
