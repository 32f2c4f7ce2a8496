/*
 * Box account source signed in with OAuth. Auth first checks the in-memory client, then tries
 * tokens saved as JSON in shared preferences, and otherwise starts Box's OAuth activity through
 * PickAcount. The activity's result returns through onActivityResult, which calls authenticate
 * with the received data. authenticate builds the client, saves the tokens and registers a refresh
 * listener so refreshed tokens are saved as well. A false result from Auth means sign-in has been
 * started and browsing must wait for that result.
 */
package aoki.taka.slideshowEX.explorer.targets;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.StaticFunction;
import aoki.taka.slideshowEX.explorer.ExplorerBase;
import aoki.taka.slideshowEX.explorer.controler.FileControleListener;
import aoki.taka.slideshowEX.explorer.controler.FileControlerBox;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxandroidlibv2.activities.OAuthActivity;
import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxandroidlibv2.jsonparsing.AndroidBoxResourceHub;
import com.box.boxjavalibv2.authorization.OAuthRefreshListener;
import com.box.boxjavalibv2.dao.IAuthData;
import com.box.boxjavalibv2.jsonparsing.BoxJSONParser;
import com.box.boxjavalibv2.jsonparsing.IBoxJSONParser;
import com.box.boxjavalibv2.jsonparsing.IBoxResourceHub;

import org.apache.commons.lang.StringUtils;

public class TargetBox extends Target {

    public BoxAndroidClient mClient;
    public static final String CLIENT_ID = "YOUR_BOX_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_BOX_CLIENT_SECRET";
    /**
     * Shared-preferences key under which the serialized OAuth data is kept.
     */
    private static final String AUTH_KEY="boxauth_key";

    public TargetBox(Activity _activity,FileControleListener _listener,boolean isImageOpen,int index) {
	    super(_activity,_listener,isImageOpen,index);
        isAccount=true;
        mControler=new FileControlerBox(_listener,_activity,this);
	}
	@Override
	public void PickAcount(){
        Intent intent = OAuthActivity.createOAuthActivityIntent(mActivity, CLIENT_ID, CLIENT_SECRET, false);
        mActivity.startActivityForResult(intent, ExplorerBase.POP_PICK_ACCOUNT_BOX);
	}
	@Override
	public boolean Auth(){
		// Order: live client, then saved tokens, then interactive sign-in.
		if (!authenticated()) {
            BoxAndroidOAuthData savedAuth = loadSavedAuth();
            if(savedAuth != null) authenticate(savedAuth);
            if (!authenticated()) {
                PickAcount();
				// Sign-in was only started; the caller has to wait for onActivityResult.
				return false;
            }
        }
        return true;
	}
	@Override
	public MyFile getStartFile(String path,String title){
        MyFile myFile;
        if(path==null){
            // A null path gives Box's root folder id "0", shown with this target's Title.
            myFile = new MyFile("0",Title);
            myFile.isRootDir=true;
        }else{
            myFile = new MyFile(path,title);
            // The path is a Box id, so the name tells music files, which are playable; everything
            // else is treated as a folder.
            if (!StaticFunction.IsMusicExtFile(title)) {
                myFile.setIcon(context, "folder");
                myFile.isDir = true;
            } else {
                myFile.setIcon(context, "mp3");
                myFile.isDir = false;
            }
        }

		return myFile;
	}

    /**
     * Checks if the user is currently authenticated.
     *
     * @return true if the user is authenticated, false otherwise
     */
    private boolean authenticated() {
        // mClient stays null until authenticate has run once.
        return ((mClient != null) && mClient.isAuthenticated());
    }
    private void authenticate(BoxAndroidOAuthData oauthData) {

		BoxAndroidClient client = new BoxAndroidClient(CLIENT_ID, CLIENT_SECRET, null, null, null);
        client.authenticate(oauthData);
        
        mClient = client;
        // Saved right away so that a later Auth call can restore the session from preferences.
        saveAuth(oauthData);
        // Refreshed tokens replace the saved ones, so the stored copy stays usable.
        client.addOAuthRefreshListener(new OAuthRefreshListener() {

            @Override
            public void onRefresh(IAuthData oauth) {
                BoxAndroidOAuthData boxOAuth = (BoxAndroidOAuthData) oauth;
                saveAuth(boxOAuth);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ExplorerBase.POP_PICK_ACCOUNT_BOX:
                // On cancel, the "exception" extra is shown in a toast and the hosting activity is
                // closed.
                if (resultCode == Activity.RESULT_CANCELED) {
                    String message = data.getStringExtra("exception");
                    Toast.makeText(mActivity, "Auth fail:" + message, Toast.LENGTH_LONG).show();
                    mActivity.finish();
                }
                else {
                    // The OAuth data comes back in the "boxAndroidClient_oauth" extra.
                    BoxAndroidOAuthData oauth = data.getParcelableExtra("boxAndroidClient_oauth");
                    authenticate(oauth);
                }
                break;
        }
    }
	
    private void saveAuth(BoxAndroidOAuthData auth) {
        try {
            IBoxJSONParser aParser = getJSONParser();
            String savedAuthString = aParser.convertBoxObjectToJSONString(auth);

            // commit writes synchronously; if serialization fails, the catch below leaves the
            // previous value stored.
            sp.edit().putString(AUTH_KEY, savedAuthString).commit();

        } catch (Exception e) {
        }
    }

    private BoxAndroidOAuthData loadSavedAuth() {
        String jsonString = sp.getString(AUTH_KEY, "");
        BoxAndroidOAuthData oauth = null;
        // A missing or empty value, or JSON that fails to parse, yields null, so Auth falls
        // through to PickAcount.
        if (StringUtils.isNotEmpty(jsonString)) {
            try {
                IBoxJSONParser parser = getJSONParser();
                oauth = parser.parseIntoBoxObject(jsonString, BoxAndroidOAuthData.class);
            } catch (Exception e) {
            }
        }

        return oauth;

    }
    /**
     * Builds a new parser and resource hub on every call.
     */
    public IBoxJSONParser getJSONParser() {
        return new BoxJSONParser(getResourceHub());
    }
    public IBoxResourceHub getResourceHub() {
        return new AndroidBoxResourceHub();
    }

}
