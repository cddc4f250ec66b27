import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class  JClient extends JFrame implements ActionListener
{
	public static final String NL = System.getProperty("line.separator");
	public static final int DEFAULT_PORT = 80;
	
	// Initialize the graphical user interface
	private JTextField host = new JTextField();
	private JTextArea input = new JTextArea(20, 100);
	private JTextArea console = new JTextArea(20, 100);
	private JButton submit = new JButton("Submit");
	
	/**
	 * Builds the window; main shows it, and other applications may build one to call submit.
	 */
	public JClient() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		submit.addActionListener(this);
		setTitle("JClient");
		
		host.setText("www.webhost.example");
		
		input.setBorder(BorderFactory.createLineBorder(Color.black));
		input.setFont(new Font("Monospaced", Font.BOLD, 12));
		input.setBackground(Color.white);
		
		console.setEditable(false);
		console.setFont(new Font("Monospaced", Font.BOLD, 12));
		console.setBackground(Color.white);
		console.setForeground(Color.red);
		log("Info: Enter the HOST name at the top, an HTTP request in the second box, then click submit.");	

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(2,1));
		panel.add(new JScrollPane(input));
		panel.add(new JScrollPane(console));
		Container contentPane = getContentPane();
		contentPane.add(submit, BorderLayout.SOUTH);
		contentPane.add(host, BorderLayout.NORTH);
		contentPane.add(panel, BorderLayout.CENTER);
		pack();
	}

	/**
	 * Log a message by appending it to the console.
	 */
	private void log(String s) {
		console.append(s + NL);
	}
	
	/**
	 * Entry point for button presses
	 */
	public void actionPerformed(ActionEvent event) {
		// Only the submit button is registered, so this check passes for every event received
		// here.
		// The request runs on its own thread, so the window stays responsive while it waits.
		if (event.getSource() == submit) {
			new Thread(this::submit).start();
		}
	}

	/**
	 * Submits an HTTP request to a host
	 * This function is called by the JClient class, but can also be called
	 * by other applications
	 */
	public void submit() {
		Socket socket = null;
        PrintWriter out = null;
        BufferedReader in = null;
        String hostname = this.host.getText();
        boolean success = false;

        this.log("Info: Connecting to host: " + hostname);
        try {
            // Always connects to port 80 in plain text; the host field holds only a name, with no
            // port or scheme.
            socket = new Socket(hostname, JClient.DEFAULT_PORT);
            // Autoflush makes every printf send its line at once, so no explicit flush is needed
            // before reading.
            out = new PrintWriter(socket.getOutputStream(), true);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            success = true;
        } catch (UnknownHostException ex) {
            this.log("Info: Unknown host: " + hostname);
        } catch (IOException ex) {
            this.log("Info: Couldn't get I/O for the connection to: " + hostname);
        }
        
        // A failed connect leaves later streams null, so each is closed only if it was created.
        if (!success) {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
                if (socket != null) socket.close();
            } catch (IOException ex) {
                this.log("Info: Caught IOException");
            }
        } else  {
            // The text area ends its lines with "\n"; HTTP ends each request line with CR LF.
            String[] lines = this.input.getText().split("\n"); // split by lines
            for (String request : lines) out.printf("%s\r\n", request);
            // An empty line ends the HTTP header block; without it the server keeps waiting for
            // more headers and the read loop below never sees a reply.
            out.printf("\r\n"); // enter pressed in the end
            
            String response;
            try {
                while ((response = in.readLine()) != null) this.log("Server: " + response);
            } catch (IOException ex) {
                this.log("Info: Caught IOException");
            }
            
            try {
                if (in != null) in.close();
                if (out != null) out.close();
                if (socket != null) socket.close();
            } catch (IOException ex) {
                this.log("Info: Caught IOException");
            }
            this.log("Info: Connection closed");
        }
	}
	
	public static void main(String args[]) {
		JClient c = new JClient();
		c.setVisible(true);
	}
}
