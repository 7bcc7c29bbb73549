/*
 * Keeps one TCP connection to a server and trades text messages over it: each request is written
 * through a PrintWriter and the reply is read back until a NUL delimiter arrives. connection()
 * must run first to open the socket and its two streams. Every request method checks socket, out
 * and dis, and returns null or a DISCONNECT DealResult when any is missing. A read timeout closes
 * and nulls the socket, so the next call needs connection() again. getDataByResponse acknowledges
 * each data chunk until an end marker comes, and getResult is the only method that locks
 * socketLock itself.
 */
package com.talrivex.agent.socket;

import com.catt.event.SocketEventCause;
import com.catt.event.core.IfEvent;
import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.adapter.common.conf.Params;
import com.talrivex.adapter.database.monitor.EventManager;
import com.talrivex.agent.socket.support.DealResult;
import com.talrivex.agent.socket.support.ProtocolDeal;
import com.talrivex.agent.socket.support.SocketByteBuffer;
import com.talrivex.agent.socket.support.SocketStates;
import com.talrivex.agent.socket.support.XMLDeal;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.jdom.Element;
import org.slf4j.Logger;

/**
 * Socket操作工具类
 */
public class SocketUtil {
	/**
	 * sockLog sends messages for the SyncAgentAlarm and SyncAgentRule protocol types to the second
	 * and third loggers, and all other types to this one.
	 */
	private static Logger skolog = LogsMgr.SKO_LOG;
	private static Logger ssalog = LogsMgr.SSA_LOG;
	private static Logger ssrlog = LogsMgr.SSR_LOG;
	private static Logger othlog = LogsMgr.OTH_LOG;
	private Socket socket;
	private PrintWriter out;
	private DataInputStream dis;
	private String host = "127.0.0.1";
	private int port = 8000;
	/**
	 * Passed to a new SocketByteBuffer on every request, so a change takes effect on the next
	 * call.
	 */
	private int sockBuffSize = 1048576;
	private String remoteCharset = Params.charset;
	/**
	 * The NUL character ends each message; readMsg reads until it finds this text in the buffer.
	 */
	private String msgDelimiter = "\0";
	/**
	 * Milliseconds, used both as the socket read timeout set in connection() and as readMsg's
	 * overall wall-clock limit.
	 */
	private int overTime = 60000;

	public SocketUtil(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Zero-length array used only as a monitor; callers can take it through getSocketLock to keep
	 * other request methods from interleaving on the shared streams.
	 */
	private byte[] socketLock = new byte[0];

	public SocketUtil() {
	}

	/**
	 * 请求执行SQL
	 * 
	 * @param sendXml
	 * @param type
	 *            协议类型
	 * @return
	 */
	public String requestExecuteSql(String sendXml, String type) {
		return requestResponse(sendXml, type);
	}

	/**
	 * 请求告警编码
	 * 
	 * @param sendXml
	 * @param type
	 *            协议类型
	 * @return
	 */
	public String requestAlarmId(String sendXml, String type) {
		return requestResponse(sendXml, type);
	}

	/**
	 * 规则下发请求
	 * 
	 * @param sendXml
	 * @param type
	 *            协议类型
	 * @return
	 */
	public String sendRuleSttc(String sendXml, String type) {
		return requestResponse(sendXml, type);
	}

	/**
	 * 发送请求和响应结果
	 * 
	 * @param requestXml
	 *            请求xml
	 * @param requestType
	 *            请求类型
	 * @return
	 */
	public String requestResponse(String requestXml, String requestType) {
		String result = null;
		if (socket == null || socket.isClosed() || !socket.isConnected()
				|| out == null || dis == null) {
			skolog.info("socket is close.[ERROR:" + SocketStates.DISCONNECT.ID
					+ "]" + SocketStates.DISCONNECT.DES);
			return result;
		}
		SocketByteBuffer sockBuff = new SocketByteBuffer(sockBuffSize,
				remoteCharset);
		try {
			out.print(requestXml);
			out.flush();
			skolog.info("向服务器发送信息：" + requestXml.trim());

			// A SocketTimeoutException or a peer close ("connection closed by peer" from readMsg)
			// jumps to the handlers below, leaving result null.
			result = readMsg(dis, sockBuff, msgDelimiter, overTime);
			skolog.info("返回结果：" + result);
		} catch (SocketTimeoutException ste) { // 超时异常
			skolog.error("向服务器发送 " + requestType + "] 命令超时", ste);
			try {
				// After a timeout the stream may still carry the late reply, so the socket is
				// dropped; with socket null, isClose reports true until connection() is called
				// again.
				socket.close();
			} catch (IOException e) {
				skolog.error("IOException:", e);
			} finally {
				if (socket.isClosed()) {
					socket = null;
				}
			}
		} catch (IOException e) {
			skolog.error("IOException:", e);
		} catch (Exception e) {
			skolog.error("Exception:", e);
		}
		return result;
	}

	/**
	 * 获取同步的数据
	 * 
	 * @param s
	 *            发送的xml
	 * @param type
	 *            数据类型
	 * @return
	 */
	public DealResult getData(String s, String type) {
		DealResult dealResult = null;
		if (socket == null || socket.isClosed() || !socket.isConnected()
				|| out == null || dis == null) {
			skolog.info("socket is close");
			dealResult = new DealResult();
			dealResult.setDEAL_TYPE(type);
			dealResult.setERROR_DES(SocketStates.DISCONNECT.DES);
			dealResult.setRESULT_FLAG(SocketStates.DISCONNECT.ID);

		} else {
			String result = null;
			SocketByteBuffer sockBuff = new SocketByteBuffer(sockBuffSize,
					remoteCharset);
			try {

				out.print(s);
				out.flush();
				skolog.info("向服务器发送信息：" + s.trim());

				result = readMsg(dis, sockBuff, msgDelimiter, overTime);
				skolog.info("返回结果：" + result);

			} catch (SocketTimeoutException ste) { // 超时异常
				skolog.error("向服务器发送获取同步命令超时", ste);
				try {
					socket.close();
				} catch (IOException e) {
					skolog.error("IOException:", e);
				} finally {
					if (socket.isClosed()) {
						socket = null;
					}
				}
			} catch (IOException e) {
				skolog.error("IOException:", e);
				return ProtocolDeal.parseDealResult(null, type);
			} catch (Exception e) {
				skolog.error("Exception:", e);

			}
			// A timeout falls through to here with result null, while an IOException returns the
			// same parse of null above without logging the content size.
			dealResult = ProtocolDeal.parseDealResult(result, type);
			skolog.info("content size :"
					+ String.valueOf(dealResult.getContentList().size()));
		}

		return dealResult;
	}

	public boolean isClose() {
		boolean isclose = false;
		if (socket == null || socket.isClosed() || !socket.isConnected()
				|| out == null || dis == null) {
			isclose = true;

		} else {
			isclose = false;
		}
		return isclose;
	}

	/** 发送信息，返回结果，不包含宏标示结束符号 trim()
	 * 
	 * @param s
	 *            String
	 * @return String
	 */
	public String getResult(String s) {
		synchronized (getSocketLock()) {
			if (isClose()) {
				skolog.info("socket is close");
				return null;
			} else {

				String result = null;
				SocketByteBuffer sockBuff = new SocketByteBuffer(sockBuffSize,
						remoteCharset);
				try {

					out.print(s);
					out.flush();
					skolog.info("向服务器发送信息：" + s.trim());

					result = readMsg(dis, sockBuff, msgDelimiter, overTime);

				} catch (SocketTimeoutException ste) { // 超时异常
					skolog.error("向服务器发送请求超时", ste);
					try {
						socket.close();
					} catch (IOException e) {
						skolog.error("IOException:", e);
					} finally {
						if (socket.isClosed()) {
							socket = null;
							// Returns "" only when the timeout really closed the socket, so
							// callers can tell a timeout from a disconnected socket or other
							// failure, which give null.
							return "";
						}
					}
				} catch (IOException e) {
					skolog.error("IOException", e);
				} catch (Exception e) {
					skolog.error("Exception:", e);
				}
				if (result != null) {
					skolog.info("返回结果：" + result);
				}
				return result;
			}
		}
	}

	/**
	 * 发送xml和协议类型，根据反馈情况发送响应，知道反馈结束
	 * 
	 * @param s
	 *            String
	 * @param type
	 *            String
	 * @return DealResult
	 */
	public DealResult getDataByResponse(String s, String type) {

		DealResult dealResult = new DealResult();
		if (isClose()) {
			skolog.info("socket is close");
			dealResult.setDEAL_TYPE(type);
			dealResult.setERROR_DES(SocketStates.DISCONNECT.DES);
			dealResult.setRESULT_FLAG(SocketStates.DISCONNECT.ID);
			return dealResult;
		} else {

			String result = null;
			Boolean isFinsh = false;
			// The acknowledgement and end messages are built once from the type, host and port,
			// and are reused for every chunk in the loop.
			String response = ProtocolDeal.getResponseXML(type, host, port);
			String endXML = ProtocolDeal.getEndXML(host, port);
			// One buffer is shared by every readMsg in this exchange, so a second message that
			// arrives in the same read as the first is kept for the next loop pass.
			SocketByteBuffer sockBuff = new SocketByteBuffer(sockBuffSize,
					remoteCharset);
			try {
				out.print(s);
				out.flush();
				sockLog("向服务器发送信息：" + s.trim(), null, type);
				result = readMsg(dis, sockBuff, msgDelimiter, overTime);
				sockLog("返回结果：" + result, null, type);
				Element e = XMLDeal.getRoot(result);
				dealResult.setDEAL_TYPE(e.getAttributeValue("DEAL_TYPE"));
				dealResult.setERROR_DES(e.getAttributeValue("ERROR_DES"));
				dealResult.setPC_ID(e.getAttributeValue("ID"));
				dealResult.setRESULT_FLAG(e.getAttributeValue("RESULT_FLAG"));
				dealResult.setSERVER_ID(e.getAttributeValue("SERVER_ID"));
				// Only a first reply whose RESULT_FLAG equals the SUCCESS id enters the chunk
				// loop; any other flag returns the filled header at once.
				if (!SocketStates.SUCCESS.ID.equals(
						dealResult.getRESULT_FLAG())) {
					isFinsh = true;
				}
				while (!isFinsh) {
					String content = readMsg(dis, sockBuff, msgDelimiter,
							overTime);
					sockLog("content:" + content, null, type);
					// An empty message or a short one containing EndSync ends the loop; the
					// 200-character limit means a 150-character end message stops it, while a
					// 5000-character data chunk that happens to contain EndSync is parsed as data.
					if (content.equals("")
							|| (content.length() <= 200 && content
									.contains("EndSync"))) {
						sockLog("收到结束标志:" + content, null, type);
						out.print(endXML); // 向服务器发送结束报文
						out.flush();
						isFinsh = true;
						sockLog("endXML:" + endXML, null, type);
					} else {
						Element ec = XMLDeal.getRoot(content);
						dealResult.addContents(ec.getChildren());
						// Each chunk is acknowledged so that the server sends the next one.
						out.print(response); // 向服务器发送响应
						out.flush();
						sockLog("response:" + response, null, type);
					}
				}
				sockLog("content size:" + dealResult.getContentList().size(),
						null, type);
			} catch (SocketTimeoutException ste) { // 超时异常
				sockLog("向服务器发送请求超时", ste, type);
				try {
					socket.close();
				} catch (IOException e) {
					sockLog("IOException", e, type);
				} finally {
					if (socket.isClosed()) {
						socket = null;
						// Unlike the other paths, a timeout here returns null instead of a
						// DealResult.
						return null;
					}
				}
			} catch (IOException e) {
				sockLog("IOException", e, type);
				// A peer close or other IOException discards the contents gathered so far; other
				// exceptions, such as an XML parse failure, return the partly filled dealResult
				// below.
				return ProtocolDeal.parseDealResult(null, type);
			} catch (Exception e) {
				sockLog("Exception", e, type);
			}
			return dealResult;
		}
	}

	private void sockLog(String msg, Exception e, String protocolType) {
		if ("SyncAgentAlarm".equals(protocolType)) {
			if (e == null) {
				ssalog.info(msg);
			} else {
				ssalog.error(msg, e);
			}
		} else if ("SyncAgentRule".equals(protocolType)) {
			if (e == null) {
				ssrlog.info(msg);
			} else {
				ssrlog.error(msg, e);
			}
		} else {
			if (e == null) {
				skolog.info(msg);
			} else {
				skolog.error(msg, e);
			}
		}
	}

	/**
	 * 重连socket，失败则每10秒重试，超过重试次数则返回，并打印日志
	 * 
	 * @return
	 */
	public boolean connection() {
		boolean result = false;
		// Any earlier socket is closed first, so calling this while connected always reconnects.
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				skolog.info("关闭socket连接失败！", e);
			} finally {
				socket = null;
			}
		}
		int count = 0;
		Throwable t = null;

		boolean isConn = false;
		while (!isConn) {
			try {
				socket = new Socket(host, port);
				isConn = true;
			} catch (Throwable e) {
				t = e;
			}
			if (!isConn) {
				// count is tested before it is raised, so failures at count 0, 1, 2 and 3 each
				// sleep 10 seconds and the fifth failure stops: five attempts and about 40 seconds
				// in all.
				if (count++ <= 3) {
					skolog.info("连接失败，10秒后进行第" + count + "次重连");
					try {
						Thread.sleep(10000l);
					} catch (InterruptedException e) {
						othlog.error("Socket重连线程休眠异常", e);
					}
				} else {
					skolog.info("连续重连三次失败,请检查网络是否正常！");
					break;
				}
			}
		}
		// When no attempt succeeded socket is null, and the short-circuit on isConn keeps
		// socket.isClosed() from running.
		if (!isConn || socket.isClosed() || !socket.isConnected()) {
			skolog.error("连接Socket[" + host + ":" + port + "]失败，请检查网络是否连通！",
					t);
			// Reports the last connect error under all four socket causes; a later successful
			// connection clears the same four below.
			EventManager.getInstn()
					.reportEvent(
							"接口",
							"socket",
							t,
							new IfEvent[] {
									SocketEventCause.SOCKET_NET_INVAILD,
									SocketEventCause.SOCKET_PORT_INVAILD,
									SocketEventCause.SOCKET_CMD_TIMEOUT,
									SocketEventCause.OTHER });
		} else {
			EventManager.getInstn()
					.clearEvent(
							"接口",
							new IfEvent[] { SocketEventCause.SOCKET_NET_INVAILD,
									SocketEventCause.SOCKET_PORT_INVAILD,
									SocketEventCause.SOCKET_CMD_TIMEOUT,
									SocketEventCause.OTHER });
			try {
				// Makes a blocking read throw SocketTimeoutException after overTime ms without
				// data, which the request methods treat as a dead connection.
				socket.setSoTimeout(overTime);// 设置服务器请求的超时时间
			} catch (SocketException se) {
				skolog.error("设置Socket超时失败", se);
			}
			try {
				// 4194304 bytes is 4 MiB for each direction.
				socket.setReceiveBufferSize(4194304);
				socket.setSendBufferSize(4194304);
			} catch (SocketException se) {
				skolog.error("设置Socket缓冲区大小失败", se);
			}
			try {
				// Disables Nagle's algorithm so short request and acknowledgement messages leave
				// at once instead of waiting to be coalesced.
				socket.setTcpNoDelay(true);
			} catch (SocketException se) {
				skolog.error("设置Socket非延时发送异常", se);
			}

			OutputStream ous = null;
			InputStream ins = null;
			try {
				if (dis != null) {
					dis.close();
				}
				if (ins != null) {
					ins.close();
				}
				ous = socket.getOutputStream();
				ins = socket.getInputStream();
				this.dis = new DataInputStream(ins);
				// This PrintWriter encodes with the platform default charset, while replies are
				// decoded with remoteCharset.
				this.out = new PrintWriter(ous);

			} catch (IOException e) {
				skolog.error("初始化SOCKET传输流失败", e);
			} finally {
				// True only when both streams were built; a failure here still leaves the
				// connected socket in place.
				if (dis != null && out != null) {
					result = true;
				}
			}
			skolog.info("end time:");
		}
		return result;
	}

	/**
	 * 设置主机和端口后重连socket
	 * 
	 * @return
	 */
	public boolean connection(String host, int port) {
		this.host = host;
		this.port = port;
		// The new host and port stay set for later reconnects.
		return connection();
	}

	/**
	 * 获取Soketc对象
	 * 
	 * @return
	 */
	public Socket getSocket() {

		return socket;
	}

	/**
	 * 设置Soketc对象，连接网络用
	 */
	public void setSocket(Socket socket) {

		// Only the socket is replaced; out and dis keep pointing at the previous connection's
		// streams until connection() runs.
		this.socket = socket;
	}

	/**
	 * 获取超时时间
	 * 
	 * @return
	 */
	public int getOverTime() {
		return overTime;
	}

	/**
	 * 设置超时时间
	 */
	public void setOverTime(int overTime) {
		// The value is kept even when there is no socket, and connection() applies it to the next
		// one.
		this.overTime = overTime;
		if (socket == null) {
			skolog.info("this socket is null ,set overtime fail!");
			return;
		}
		try {
			socket.setSoTimeout(this.overTime);// 设置服务器请求的超时时间
		} catch (SocketException se) {
			skolog.error("设置Socket超时失败", se);
		}
	}

	/**
	 * 获取主机地址
	 * 
	 * @return
	 */
	public String getHost() {
		return host;
	}

	/**
	 * 设置主机地址
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * 获取主机端口
	 * 
	 * @return
	 */
	public int getPort() {
		return port;
	}

	/**
	 * 设置主机端口
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/** 设置缓存大小
	 * 
	 * @param sockBuffSize
	 *            int
	 */
	public void setSockBuffSize(int sockBuffSize) {
		this.sockBuffSize = sockBuffSize;
	}

	public void setRemoteCharset(String remoteCharset) {
		this.remoteCharset = remoteCharset;
	}

	public byte[] getSocketLock() {
		return socketLock;
	}

	public void closeSocket() {
		try {
			// out is closed first; if dis.close() throws, the socket below stays open and
			// non-null.
			if (out != null) {
				out.close();
				out = null;
			}
			if (dis != null) {
				dis.close();
				dis = null;
			}
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (IOException e) {
			skolog.error("IOException", e);
		}
	}

	/**
	 * 根据结束标示符号从buff中取出数据
	 * 
	 * @param dis
	 * @param sockBuff
	 * @param delimiter
	 * @param timeout
	 * @return
	 * @throws Exception
	 */
	public String readMsg(DataInputStream dis, SocketByteBuffer sockBuff,
			String delimiter, long timeout) throws Exception {
		byte[] buffer = null;
		// The buffer may already hold a complete message from an earlier read, in which case no
		// read happens.
		int endIndex = sockBuff.indexOf(delimiter);
		long bgnTime = System.currentTimeMillis();
		long curTime = -1l;
		int readLen = 0;
		if (endIndex == -1) {
			do {
				buffer = new byte[20 * 1024];
				// Each read waits at most the socket's SO_TIMEOUT and takes up to 20480 bytes.
				readLen = dis.read(buffer);
				if (readLen == -1) {
					throw new IOException("connection closed by peer");
				}
				sockBuff.append(buffer, readLen);
				endIndex = sockBuff.indexOf(delimiter);
				if (endIndex != -1) {
					break;
				}
				// The wall-clock check covers a peer that sends data often enough to dodge the
				// socket timeout but never sends the delimiter: with 60000 ms, bytes every 10 s
				// end the loop after about 60 s with endIndex still -1.
				if (timeout > 0) {
					curTime = System.currentTimeMillis();
					if (curTime - bgnTime > timeout) {
						break;
					}
				}
			} while (true);

		}
		String msg = sockBuff.subString(endIndex);

		if (msg != null) {
			// trim removes leading and trailing characters up to the space character, which
			// includes NUL, so any delimiter left at either end is removed.
			msg = msg.toString().trim();
			// Removes the consumed message from the buffer so that a later readMsg on the same
			// buffer starts at the following message.
			sockBuff.delete(endIndex);
		} else {
			// A null from subString becomes "", which getDataByResponse treats as the end of the
			// exchange.
			msg = "";
		}
		return msg;
	}
}
