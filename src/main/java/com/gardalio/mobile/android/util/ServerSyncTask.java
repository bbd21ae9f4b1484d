/*
 * Listens on a port for one peer, answers a "getaccounts" request by sending the local records
 * encrypted, then reads, decrypts and imports the peer's records and saves every one.
 * doInBackground accepts the connection, reads the length-prefixed request text, and hands the
 * socket to exchangeData for the two-way transfer. onAccountParsed and onCardParsed fill the
 * accounts and cards lists, which doInBackground saves afterwards. Both sockets are closed only in
 * closeSockets, reached through onCancelled, and in disconnect.
 */
package com.gardalio.mobile.android.util;

import android.app.Activity;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.bizdata.AccountManager;
import com.gardalio.mobile.android.bizdata.AccountSecureData;
import com.gardalio.mobile.android.bizdata.CreditCardManager;
import com.gardalio.mobile.android.bizdata.CreditCardSecureData;
import com.gardalio.mobile.android.interfaces.EventHandler;
import com.gardalio.mobile.android.security.Base64;
import com.gardalio.mobile.android.tracking.Tracker;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class ServerSyncTask extends VaultBackupTask
{
    private Socket clientSocket;
    /**
     * Kept in a field so that disconnect or onCancelled can close it, which makes a blocked accept
     * throw.
     */
    private ServerSocket serverSocket;
    private ArrayList<AccountSecureData> accounts;
    private ArrayList<CreditCardSecureData> cards;
    private int port;
    private char[] key;

    /**
     * The label passed to the superclass is empty; the decrypt error text names this_device
     * instead.
     */
    public ServerSyncTask(final Activity activity, final EventHandler activityHandler, final int port, final char[] key)
    {
        super(activity, activityHandler, "");
        this.port = port;
        this.key = key;

        this.accounts = new ArrayList<AccountSecureData>();
        this.cards = new ArrayList<CreditCardSecureData>();
    }

    /**
     * The result argument is not used. The listening socket is closed first; an IOException from
     * that close skips closing the accepted socket.
     */
    protected void closeSockets(String result)
    {
        try
        {
            if (this.serverSocket != null)
            {
                this.serverSocket.close();
            }

            if (this.clientSocket != null)
            {
                this.clientSocket.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancelled(String result)
    {
        closeSockets(result);
    }

    /**
     * Can be called from another thread to abort a blocked accept or read; the resulting
     * IOException reaches the catch in doInBackground.
     */
    public void disconnect()
    {
        try
        {
            if (this.serverSocket != null)
            {
                this.serverSocket.close();
            }

            if (this.clientSocket != null)
            {
                this.clientSocket.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(Void... params)
    {
        String result = "";

        try
        {
            // Binds to the given port on all local interfaces.
            this.serverSocket = new ServerSocket(this.port);

            // Blocking operation that waits for a connection on the port we're listening on.
            this.clientSocket = this.serverSocket.accept();

            // Set the socket timeout to 2 min.
            this.clientSocket.setSoTimeout(60 * 2 * 1000);

            Tracker.getInstance().stopTracking();

            publishProgress("ProgressStart");

            // Get the expected length of the request to check if it has the getaccounts string.
            byte[] lengthBytes = new byte[Integer.SIZE / 8];
            int lengthRead = 0, lengthReadPacket;
            // Same 4-byte little-endian length read as in the client; bytes missing at the end of
            // the stream stay zero.
            while (lengthRead < lengthBytes.length && (lengthReadPacket = clientSocket.getInputStream().read(lengthBytes, lengthRead, lengthBytes.length - lengthRead)) > -1)
            {
                lengthRead += lengthReadPacket;
            }
            int length = ByteBuffer.wrap(lengthBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();

            BufferedReader is = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));

            // Read each line delimited by \n.
            StringBuilder builder = new StringBuilder();
            String messageLine;
            int lineLength = 0;
            // Adds each line's byte count plus one for its removed newline until the sum reaches
            // length, so "getaccounts\n" with length 12 stops after one line of 11 + 1 bytes.
            // Lines are joined with no separator.
            while (lineLength < length && (messageLine = is.readLine()) != null)
            {
                builder.append(messageLine);
                lineLength += messageLine.getBytes().length + 1;
            }

            String query = builder.toString();

            // Any other request text gets the sync error, and no data is sent.
            if (query.equals("getaccounts"))
            {
                // When this returns, accounts and cards hold what was added during the import, or
                // are unchanged if exchangeData returned early.
                exchangeData(this.clientSocket);

                int numImports = this.accounts.size(),
                    numCardImports = this.cards.size();

                if (numImports >= 0)
                {
                    // Every received entry is saved with no check against stored records, so the
                    // counts are simply the list sizes.
                    for(AccountSecureData account : this.accounts)
                    {
                        saveAccount(account);
                    }

                    for(CreditCardSecureData card : this.cards)
                    {
                        saveCreditCard(card);
                    }
                    
                    publishProgress("ProgressStop");

                    // Example: 4 accounts and 2 cards received give "4:2:-1:-1".
                    return "" + numImports + ":" + numCardImports + ":-1:-1"; //Append -1 in place of the export counts that the client result carries.
                }
                else
                {
                    publishProgress(getActivity().getString(R.string.sync_error));
                }
            }
            else
            {
                publishProgress(getActivity().getString(R.string.sync_error));
                publishProgress("ProgressStop");
            }
        }
        catch (IOException e)
        {
            // Only "ProgressStop" is published here, with no error text.
            publishProgress("ProgressStop");
        }

        // Reached with "" on every failure branch.
        return result;
    }

    /**
     * Writes first and reads second, the reverse of the client, which sends its request and reads
     * before writing. The stored non-partner accounts and all stored cards are exported, without
     * filtering against what the peer holds.
     */
    private void exchangeData(final Socket client) throws IOException
    {
        final String xml = exportBackup(AccountManager.getInstance().getNonPartnerAccounts(), CreditCardManager.getInstance().getAllCards());

        if (xml != null)
        {
            byte[] xmlBytes = Base64.encode(encryptText(xml, this.key), 2);

            // Finally pass the encrypted XML string to the connected client.
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            ByteBuffer b = ByteBuffer.allocate(Integer.SIZE / 8).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt(xmlBytes.length);
            out.write(b.array());
            out.write(xmlBytes);
            out.flush();

            // Wait for a response from the client.
            // Get the expected length of the encrypted file.
            byte[] lengthBytes = new byte[Integer.SIZE / 8];
            int lengthRead = 0, lengthReadPacket;
            // Loops until 4 length bytes arrive or the stream ends.
            while (lengthRead < lengthBytes.length && (lengthReadPacket = client.getInputStream().read(lengthBytes, lengthRead, lengthBytes.length - lengthRead)) > -1)
            {
                lengthRead += lengthReadPacket;
            }
            int length = ByteBuffer.wrap(lengthBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();

            // Pull in the encrypted file.
            byte[] encrypted = new byte[] { };
            int bytesRead = 0, bytesReadPacket = 0, bufferSize = 1024;
            byte[] packetBuffer = new byte[bufferSize];
            // Reads up to 1024 bytes per call until the running total reaches length or the stream
            // ends.
            while(bytesRead < length && (bytesReadPacket = client.getInputStream().read(packetBuffer, 0, packetBuffer.length)) > -1)
            {
                encrypted = appendBytes(encrypted, packetBuffer, bytesReadPacket);
                bytesRead += bytesReadPacket;
            }

            String xmlImport = decryptText(encrypted, this.key);

            if (xmlImport == null)
            {
                // There was an error decrypting the vault.
                publishProgress(String.format(getActivity().getString(R.string.sync_decrypt_error), getActivity().getString(R.string.this_device)));
                publishProgress("ProgressStop");
                // Sets the cancelled flag, so later publishProgress calls are dropped and a
                // delivered result goes to onCancelled, which closes the sockets. doInBackground
                // still continues after this return.
                cancel(true);
                return;
            }

            // CRLF pairs are removed before importBackup parses the text.
            importBackup(xmlImport.replace("\r\n", ""));
        }
        else
        {
            // Nothing is sent or read in this case, so doInBackground carries on with the lists
            // unchanged.
            publishProgress(getActivity().getString(R.string.sync_build_xml_error));
        }
    }

    /**
     * Appends each parsed account for doInBackground to save.
     */
    @Override
    public void onAccountParsed(AccountSecureData account)
    {
        this.accounts.add(account);
    }

    /**
     * Appends each parsed card for doInBackground to save.
     */
    @Override
    public void onCardParsed(CreditCardSecureData card)
    {
        this.cards.add(card);
    }
}
