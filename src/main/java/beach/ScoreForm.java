package beach;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Show menus for uploading or modifying score records as well as the ranking form.
 */
public class ScoreForm extends Form implements CommandListener {
    /**
     * Constants for HTTP connections to the score server
     */
	private static final String host = "scores.example",
                                retrieveScorePath = "/mgpp/RetrieveScore",
                                uploadScorePath = "/mgpp/UploadScore",
                                port = "80",
                                gameId = "YOUR_GAME_ID";
    /**
     * Number of ranking records asked for in the ranking query.
     */
    private static final String recordNum = "10";

    /** The URL of "retrieve score" servlet */
    private static final String retrieveScoreUrl =
                                    "http://" + host + ":" + port + retrieveScorePath;

    /** The URL of "upload score" servlet */
    private static final String uploadScoreUrl =
                                    "http://" + host + ":" + port + uploadScorePath;

    private static final Command uploadCommand = new Command("Upload", Command.OK, 1),
                                 backCommand = new Command("Back", Command.EXIT, 1),
                                 okCommand = new Command("OK", Command.OK, 1);

    /**
     * Indexes used elsewhere: 0 title, 1 name label, 2 mobile label, 3 score prefix, 4 upload
     * success, 5 upload failure, 6 rank prefix.
     */
    private static final String[] messages = {
        "WELL DONE!", "Name", "Mobile",
        "Your score: ",
        "Upload successfully",
        "Unable to upload score.\nPlease make sure your JAVA setting is correct before you upload score or get top ten ranking. Please browse help.example or call our hotline 5550100 if you need any help.",
        "Your rank: "
    };

    /**
     * Indexed by errorStep, so entry 0 pairs with success and entries 1 to 7 with the steps in
     * post.
     */
    private static final String[] errorMessages = {
        "Ranking is empty",
        "Connection error",
        "Set property error",
        "Output stream error",
        "HTTP response error",
        "Input stream error",
        "Content length error",
        "Unable to read data"
    };

    /** For internal management of many-state forms */
    private static final int
        stateIdle     = 0,
        stateUploaded = 10,
        stateRankOnly = 20;


    /**
     * Set by post to the step it reached; 0 only after a full read.
     */
    private static int errorStep = 0;

    private static TextField nameField, mobileField;

    /**
     * Reference back to the game
     */
    private static BeachCanvas game;

    // internal item-management variables
    private static int
        nameItemIndex,
        scoreItemIndex,
        messageIndex;

    /**
     * Static, so every ScoreForm shares one set of user record fields.
     */
    private static int state, rank, score;
    private static byte level;
    private static String userId, mobile;

    /**
     * Make the score form.
     */
    ScoreForm(BeachCanvas game) {
        super(messages[0]);
        addCommand(uploadCommand);
        addCommand(backCommand);
        setCommandListener(this);

        this.game = game;

        state = stateIdle;
    }

    /**
     * Handle input from the graphical user interface.
     */
    public void commandAction(Command c, Displayable d)
    {
        // Each state has its own command set, so a command is only acted on in the state that
        // added it.
        if (state == stateIdle)
        {
            if (c == backCommand)
                game.saveResult(false);
            else if (c == uploadCommand)
            {
                userId = nameField.getString();
                mobile = mobileField.getString();

                // Exception: errorStep = 1 ~ 7; 0 = OK
                delete(messageIndex);

                try
                {
                    // post handles IOException itself and returns a marker string, so a failed
                    // upload shows up only as a nonzero errorStep; rethrowing sends it to the
                    // failure message.
                    post(uploadScoreUrl, buildUploadBody());
                    if (getErrorStep() != 0)
                        throw new IOException("Error code: " + getErrorStep());

                    messageIndex = append(messages[4]);
                }
                catch (Exception ex)
                {
                    messageIndex = append(messages[5]);
                }

                // Remove the input items
                delete(nameItemIndex);
                // The name item is removed before the score item so the lower score index still
                // points at the same item.
                delete(scoreItemIndex);

                removeCommand(backCommand);
                removeCommand(uploadCommand);
                addCommand(okCommand);
    		    state = stateUploaded;
            }
        }
	    else if (state == stateUploaded)
        {
            if (c == okCommand)
            {
                // The score is stored locally only after the user confirms the upload result.
                BeachCanvas.insertScore(userId, level, score);
                game.saveResult(true);
            }
        }
        else if (state == stateRankOnly)
        {
            if (c == okCommand)
            {
                // In the ranked layout the user may edit the name, so it is read again before the
                // score is stored.
                userId = nameField.getString();
                BeachCanvas.insertScore(userId, level, score);
                game.saveResult(true);
            }
        }
    }

    /**
     * Show the form given the current user name and score.
     */
    public void showResult(String inUserId, String inMobile,
                           byte inLevel, int inScore, int inRank)
    {
        // Check and remove previous commands
        if (state == stateIdle)
        {
            // Commands from whichever layout was last shown are removed first so the new layout
            // adds its own without duplicates.
            removeCommand(backCommand);
            removeCommand(uploadCommand);
        }
        else if (state == stateUploaded)
            removeCommand(okCommand);
        else if (state == stateRankOnly)
        {
            removeCommand(backCommand);
            removeCommand(okCommand);
        }

        System.gc();

		// Set internal fields of user records 
        userId = inUserId;
        mobile = inMobile;

        level = inLevel;
        score = inScore;
        rank = inRank;

        // Name input allows up to 20 characters of any text.
        nameField = new TextField(messages[1], inUserId, 20, TextField.ANY);

        // A rank of 0 means the score did not place, so the form offers upload with a mobile
        // field; otherwise it shows the rank and asks only for a name.
        if (rank == 0)
        {
        	// The result doesn't get ranked
        	state = stateIdle;

            mobileField = new TextField(messages[2], inMobile, 20, TextField.PHONENUMBER);

            scoreItemIndex = append(new StringBuffer().append(messages[3]).append(inScore).toString());
            nameItemIndex  = append(nameField);
            messageIndex   = append(mobileField);

            addCommand(uploadCommand);
            addCommand(backCommand);
        }
        else
        {
    		// The result has been ranked.
        	state = stateRankOnly;

            // Shows the rank and score on two lines, such as "Your rank: 3" then "Your score:
            // 1200".
            scoreItemIndex = append(new StringBuffer().append(messages[6])
                                                      .append(rank)
                                                      .append("\n")
                                                      .append(messages[3])
                                                      .append(inScore)
                                                      .toString());
            nameItemIndex =  append(nameField);
            addCommand(okCommand);
        }

    }

    /**
     * Build post string for querying the ranking.
     */
    private static String buildRankQuery()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("gameid=").append(gameId);
        buffer.append("&recordnum=").append(recordNum);

        System.out.println(buffer.toString());
        return buffer.toString();
    }

    /**
     * Build post string for uploading new record.
     */
    private static String buildUploadBody() throws IOException
    {
        StringBuffer buffer = new StringBuffer();

        buffer.append("gameid=").append(gameId);
        buffer.append("&userid=").append(encode(userId));
        buffer.append("&mobile=").append(encode(mobile));
        // Level, time and role are sent as fixed values, not from the stored fields.
        buffer.append("&level=").append(1);
        buffer.append("&score=").append(score);
        buffer.append("&time=").append(0);
        buffer.append("&role=").append(1);

        System.out.println(buffer.toString());
        return buffer.toString();
    }

    /**
     * Percent-encode a form value as UTF-8, so that a space, '&', '+' or a non-ASCII letter in it
     * reaches the server as typed.
     */
    private static String encode(String value) throws IOException
    {
        StringBuffer buffer = new StringBuffer();
        byte[] bytes = value.getBytes("UTF-8");
        for (int i = 0; i < bytes.length; i++)
        {
            int b = bytes[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                    || "-_.*".indexOf(b) >= 0)
                buffer.append((char) b);
            else
                buffer.append('%').append("0123456789ABCDEF".charAt(b >> 4))
                                  .append("0123456789ABCDEF".charAt(b & 0xF));
        }
        return buffer.toString();
    }

    /**
     * Post a string to the web servlet and return its reply.
     *
     * @param url      the servlet URL, or null for the ranking URL
     * @param body     the POST body, or null for the ranking query
     */
    public String post(String url, String body) throws IOException
    {
        HttpConnection conn = null;
        InputStream    in = null;
        OutputStream   out = null;
        StringBuffer   buffer = new StringBuffer();

        // A null url together with a null body sends the ranking query to the retrieve URL.
        if (url == null)
            url = retrieveScoreUrl;

        if (body == null)
            body = buildRankQuery();

        String reply = null;

        // Total step = 7
        //      1. Make a connection
        //      2. Set connection
        //      3. Open output stream
        //      4. Parse head of reply
        //      5. Open input stream
        //      6. Read the content length
        //      7. Read body

        try
        {
            // Each step is recorded before it runs, so after a failure errorStep names the step
            // that failed.
            errorStep = 1; // Make a connection
            conn = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
            errorStep = 2; // Set connection

            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            errorStep = 3; // Open output stream
            out = conn.openOutputStream();
            out.write(body.getBytes());

            errorStep = 4; // Parse HTTP response code
            int responseCode = conn.getResponseCode();

            // Any status other than 200 counts as a failure at step 4.
            if (responseCode != HttpConnection.HTTP_OK)
            {
                throw new IOException("HTTP response code: " + responseCode);
            }

            errorStep = 5; // Open input stream
            in = conn.openDataInputStream();

            // Get the length of response
            errorStep = 6;

            // The reply is read as exactly as many bytes as the Content-length header states, or
            // to the end of the stream when there is none (-1), as in a chunked reply.
            int contentLength = (int) conn.getLength();

            errorStep = 7; // Read body
            // Each byte becomes one char, so only single-byte text comes back as sent.
            int c = 0;
            for (int i = 0; i != contentLength && (c = in.read()) >= 0; i++)
                buffer.append((char) c);
            if (c < 0 && contentLength >= 0)
                throw new IOException("Reply shorter than its Content-length");

            reply = buffer.toString();
            errorStep = 0; // OK
            System.out.println("[GetScore] " + reply);
        }
        catch (IOException ex)
        {
            System.out.println(ex.toString());
            // Callers must check getErrorStep, since this marker string is returned in place of a
            // reply.
            reply = "IOException";
        }
        // Clean up
        finally
        {
            // Streams are closed before the connection; a close failure here can still throw to
            // the caller.
            if (in != null)
                in.close();
            if (out != null)
                out.close();
            if (conn != null)
                conn.close();
        }

        return reply;

    }

    /**
     * Returns the step at which the last post failed, or 0 on success.
     */
    public static int getErrorStep()
    {
        return errorStep;
    }

    /**
     * Returns the error message for the step of the last post.
     */
    public static String getErrorMessage()
    {
        // Valid for errorStep 0 to 7, the range post sets.
        return errorMessages[errorStep];
    }

    public static String getUserId()
    {
        return userId;
    }

    public static String getMobile()
    {
        return mobile;
    }
}
