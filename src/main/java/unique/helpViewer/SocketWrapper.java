/*
 * Wraps an accepted socket in buffered streams and converts between strings and ISO-8859-1 bytes.
 * read returns one chunk of already-arrived data, write flushes at once, and close closes the
 * socket and drops the reference to it.
 */
package unique.helpViewer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.Socket;

public class SocketWrapper {
	
	private Socket 		socket 		= null;
	public BufferedInputStream 		in;
	public BufferedOutputStream		out;
	
	private int bytesRead;
	
	public static final String SERVER_ENCODING = "ISO-8859-1";
	
	public SocketWrapper(Socket passedSocket) {
		
		socket = passedSocket;	

		try {
			in	= new BufferedInputStream(socket.getInputStream());
			out	= new BufferedOutputStream(socket.getOutputStream());
		} catch (Exception exc){
			in = null;
			out = null;
		}
		
	}

	public Socket getSocket() {
		return socket;
	}
	
	public int getBytesRead() {
		return bytesRead;
	}

	public void write(String requestData) throws Exception {
		
		byte buffer[] = requestData.getBytes(SERVER_ENCODING);
		out.write(buffer);
		out.flush();

	}

	public String read(int bytelen) {
	
		try {
			byte readbuffer[] = null;
			byte buffer[] = null;
			int count;
			// Blocks for the first byte and returns null at end of stream. It then adds only bytes
			// already available, capped so the total is at most bytelen: with bytelen 200 and 500
			// bytes waiting, it returns 1 + 199 = 200 bytes.
			int read = in.read();
			if (read < 0)
				return null;
			
			byte first = (byte) read;
			count = in.available();
			if (count > bytelen -1)
				count = bytelen -1;
			if (count > 0){
				readbuffer = new byte[count];
				// read may return fewer bytes than requested, so count is reset to the number
				// actually read.
				count = in.read(readbuffer, 0, count);
			}
			buffer = new byte[count+1];
			buffer[0] = first;
			if (readbuffer != null)
				System.arraycopy(readbuffer,0, buffer, 1, count);
			count++;
			bytesRead = count;
			return new String(buffer,0,count,SERVER_ENCODING);
		} catch (Exception e){
			return null;
		}

	}

	public void close() throws Exception {
		socket.close();
		socket = null;
	}

}
