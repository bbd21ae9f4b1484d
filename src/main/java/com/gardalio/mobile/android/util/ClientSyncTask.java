/*
 * Connects to a peer at host and port, asks for its records, merges them into local storage, then
 * sends back the local records the peer did not send. doInBackground drives the whole exchange on
 * one socket: it writes a length-prefixed "getaccounts" request, reads a length-prefixed encrypted
 * payload, decrypts and imports it, saves new accounts and cards, and writes an encrypted export.
 * The accounts and cards lists are filled by onAccountParsed and onCardParsed, and are then read
 * by the save and export steps. Progress and error texts go out through publishProgress, with
 * "ProgressStop" sent before each return of doInBackground.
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

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class ClientSyncTask extends VaultBackupTask
{
    /**
     * Records received from the peer, appended by onAccountParsed; saveNewAccounts and
     * getAccountsNotIn read them after importBackup.
     */
    private ArrayList<AccountSecureData> accounts;
    private ArrayList<CreditCardSecureData> cards;
    /**
     * Created in doInBackground and closed by closeSockets, disconnect or the finally block there,
     * whichever runs first.
     */
    private Socket socket;
    private String host;
    private int port;
    /**
     * The same key is given to decryptText for the incoming payload and to encryptText for the
     * outgoing one.
     */
    private char[] key;

    /**
     * No network work happens here; host and port are used only when doInBackground connects.
     */
    public ClientSyncTask(final Activity activity, final EventHandler activityHandler, final String label, final String host, int port, final char[] key)
    {
        super(activity, activityHandler, label);
        this.host = host;
        this.port = port;
        this.key = key;

        this.accounts = new ArrayList<AccountSecureData>();
        this.cards = new ArrayList<CreditCardSecureData>();
    }


    /**
     * The result argument is not used; the socket is closed only if doInBackground has created
     * one, and an IOException is just printed.
     */
    protected void closeSockets(String result)
    {
        try
        {
            if (this.socket != null)
            {
                this.socket.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Does not call the superclass method, so closing the socket is the only action taken on
     * cancel.
     */
    @Override
    protected void onCancelled(String result)
    {
        closeSockets(result);
    }

    /**
     * Can be called from another thread while doInBackground is blocked; closing the socket makes
     * the pending connect, read or write throw IOException, which the catch in doInBackground
     * reports as a sync error.
     */
    public void disconnect()
    {
        try
        {
            if (this.socket != null)
            {
                this.socket.close();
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
        // Stays empty on every failure path, so callers get "" unless the exchange completes.
        String result = "";
        final String request = "getaccounts\n";
        // 120000 ms read timeout; the connect below uses a quarter of it, 30000 ms.
        final int timeout = 60 * 2 * 1000;

        try
        {
            this.socket = new Socket();

            // Set the socket timeout to 2 min and connect to the host with 30 sec timeout length.
            this.socket.setSoTimeout(timeout);
            this.socket.connect(new InetSocketAddress(this.host, this.port), timeout / 4);

            Tracker.getInstance().stopTracking();

            publishProgress("ProgressStart");
            
            // Send the initial getaccounts request.
            DataOutputStream out = new DataOutputStream(this.socket.getOutputStream());
            // Frame header: the payload length as a 4-byte little-endian int, so the 12-character
            // request goes out as bytes 0C 00 00 00 followed by the request text.
            ByteBuffer b = ByteBuffer.allocate(Integer.SIZE / 8).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt(request.length());
            out.write(b.array());
            // For this ASCII request, length() equals the number of bytes written.
            out.write(request.getBytes());
            out.flush();

            // Get the expected length of the encrypted file.
            byte[] lengthBytes = new byte[Integer.SIZE / 8];
            // Loops because read may return fewer than 4 bytes; if the stream ends early, the
            // bytes not read stay zero and still go into getInt.
            int lengthRead = 0, lengthReadPacket;
            while (lengthRead < lengthBytes.length && (lengthReadPacket = this.socket.getInputStream().read(lengthBytes, lengthRead, lengthBytes.length - lengthRead)) > -1)
            {
                lengthRead += lengthReadPacket;
            }
            // Little-endian, so bytes 00 10 00 00 decode to 4096.
            int length = ByteBuffer.wrap(lengthBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();

            // Pull in the encrypted file.
            byte[] encrypted = new byte[] { };
            int bytesRead = 0, bytesReadPacket = 0, bufferSize = 1024;
            byte[] packetBuffer = new byte[bufferSize];
            // Reads up to 1024 bytes per call until the running total reaches length or the stream
            // ends, growing encrypted through appendBytes each time.
            while(bytesRead < length && (bytesReadPacket = this.socket.getInputStream().read(packetBuffer, 0, packetBuffer.length)) > -1)
            {
                encrypted = appendBytes(encrypted, packetBuffer, bytesReadPacket);
                bytesRead += bytesReadPacket;
            }

            String xml = decryptText(encrypted, this.key);

            if (xml == null)
            {
                // There was an error decrypting the vault.
                publishProgress(String.format(getActivity().getString(R.string.sync_decrypt_error), getLabel()));
                publishProgress("ProgressStop");
                return result;
            }

            // CRLF pairs are removed before the text is imported; the save steps below then work
            // on whatever onAccountParsed and onCardParsed have added to the lists.
            importBackup(xml.replace("\r\n", ""));

            // Received records are saved before the export lists are built, and the export lists
            // exclude anything equal to a received record.
            int numImports = saveNewAccounts(this.accounts);
            int numCardImports = this.saveNewCards(this.cards);

            // Build the export XML list.
            if (numImports >= 0)
            {
                // Exports local non-partner accounts and all local cards that equal no received
                // entry, so records the peer already sent are not returned to it.
                final List<AccountSecureData> exportAccounts = getAccountsNotIn(this.accounts);
                final List<CreditCardSecureData> exportCards = getCardsNotIn(this.cards);

                final int numAccountExports = exportAccounts.size();
                final int numCardExports = exportCards.size();
                final String exportXml = exportBackup(exportAccounts, exportCards);

                if (exportXml == null)
                {
                    publishProgress(getActivity().getString(R.string.sync_build_xml_error));
                    publishProgress("ProgressStop");
                    return result;
                }

                // The export is encrypted with the same key, Base64-encoded, and framed like the
                // request with a 4-byte little-endian length prefix.
                byte[] xmlBytes = Base64.encode(encryptText(exportXml, this.key), 2);

                // Finally pass the encrypted XML string to the connected host.
                b = ByteBuffer.allocate(Integer.SIZE / 8).order(ByteOrder.LITTLE_ENDIAN);
                b.putInt(xmlBytes.length);
                out.write(b.array());
                out.write(xmlBytes);
                out.flush();

                publishProgress("ProgressStop");

                // Example: 3 accounts and 1 card imported, with 5 accounts and 0 cards exported,
                // gives "3:1:5:0".
                result = numImports + ":" + numCardImports + ":" + numAccountExports + ":" + numCardExports;
            }
            else
            {
                publishProgress(getActivity().getString(R.string.sync_error));
                publishProgress("ProgressStop");
            }
        }
        catch (IOException e)
        {
            // Any socket failure, including a read timeout or a close from disconnect, ends here
            // with the generic sync error.
            publishProgress(getActivity().getString(R.string.sync_error));
            publishProgress("ProgressStop");
        }
        finally
        {
            try
            {
                // Also runs after each early return above, so the socket is closed whether or not
                // the exchange succeeded.
                if (this.socket != null)
                {
                    this.socket.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Collects each parsed account for saveNewAccounts and getAccountsNotIn.
     */
    @Override
    public void onAccountParsed(AccountSecureData account)
    {
        this.accounts.add(account);        
    }

    /**
     * Collects each parsed card for saveNewCards and getCardsNotIn.
     */
    @Override
    public void onCardParsed(CreditCardSecureData card)
    {
        this.cards.add(card);
    }

    /**
     * Saves each incoming account that equals no stored account and returns how many were saved.
     * The stored list is read once before the loop, so two equal incoming accounts that are both
     * absent from it are both saved and both counted.
     */
    protected int saveNewAccounts(ArrayList<AccountSecureData> accounts)
    {
        int saved = 0;
        boolean save;
        List<AccountSecureData> dbAccounts = AccountManager.getInstance().getAllAccounts();

        for(AccountSecureData account : accounts)
        {
            save = true;

            for(AccountSecureData dbAccount : dbAccounts)
            {
                if(account.equals(dbAccount))
                {
                    save = false;
                    break;
                }
            }

            if(save)
            {
                saveAccount(account);
                saved++;
            }
        }

        return saved;
    }

    /**
     * Same rule as saveNewAccounts, checked against CreditCardManager's full card list and stored
     * through saveCreditCard.
     */
    protected int saveNewCards(ArrayList<CreditCardSecureData> cards)
    {
        int saved = 0;
        boolean save;
        List<CreditCardSecureData> dbCards = CreditCardManager.getInstance().getAllCards();

        for(CreditCardSecureData card : cards)
        {
            save = true;

            for(CreditCardSecureData dbCard : dbCards)
            {
                if(card.equals(dbCard))
                {
                    save = false;
                    break;
                }
            }

            if(save)
            {
                saveCreditCard(card);
                saved++;
            }
        }

        return saved;
    }

    /**
     * Returns, in store order, the stored non-partner accounts that equal no entry in accounts;
     * partner accounts are never part of the export.
     */
    private List<AccountSecureData> getAccountsNotIn(ArrayList<AccountSecureData> accounts)
    {
        final ArrayList<AccountSecureData> thisAccounts = new ArrayList<AccountSecureData>();
        final List<AccountSecureData> nonPartnerAccounts = AccountManager.getInstance().getNonPartnerAccounts();

        for(AccountSecureData account : nonPartnerAccounts)
        {
            boolean add = true;

            for(AccountSecureData otherAccount : accounts)
            {
                if(account.equals(otherAccount))
                {
                    add = false;
                    break;
                }
            }

            if(add)
            {
                thisAccounts.add(account);                
            }
        }

        return thisAccounts;
    }

    /**
     * Unlike the account export, every stored card is a candidate; each one equal to a received
     * card is left out.
     */
    private List<CreditCardSecureData> getCardsNotIn(ArrayList<CreditCardSecureData> cards)
    {
        final ArrayList<CreditCardSecureData> thisCards = new ArrayList<CreditCardSecureData>();
        final List<CreditCardSecureData> dbCards = CreditCardManager.getInstance().getAllCards();

        for(CreditCardSecureData card : dbCards)
        {
            boolean add = true;

            for(CreditCardSecureData otherCard : cards)
            {
                if(card.equals(otherCard))
                {
                    add = false;
                    break;
                }
            }

            if(add)
            {
                thisCards.add(card);                
            }
        }

        return thisCards;
    }
}
