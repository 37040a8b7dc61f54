/*
 * Handles session, check-capture and check-cancellation requests for a local HTTP server by
 * reading and writing SdkmrdcDB. Each public handler sets a status code on the
 * AsyncHttpServerResponse and returns a JSON envelope from JsonUtils.encodeResult; several first
 * set a 500 result and then overwrite it as checks pass. captureCheck marks ServerHandler busy and
 * launches PermissionActivity or CameraActivity. It then polls SharedPreferences on the calling
 * thread until those activities write results, so the call blocks until the user finishes or
 * cancels. The imgF, imgR, cmc7 and mIsCaptured fields carry that polling state between loop
 * iterations.
 */
package net.drarimex.mrdc.controller;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.koushikdutta.async.http.server.AsyncHttpServerResponse;

import io.swagger.client.model.Check;
import io.swagger.client.model.Deposit;
import io.swagger.client.model.Image;
import io.swagger.client.model.SDKConfiguration;

import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import net.drarimex.mrdc.R;
import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.camera.java.CameraActivity;
import net.drarimex.mrdc.camera.java.PermissionActivity;
import net.drarimex.mrdc.handler.database.JsonUtils;
import net.drarimex.mrdc.handler.database.SdkmrdcDB;
import net.drarimex.mrdc.handler.proxy.StandardResponse;
import net.drarimex.mrdc.handler.server.ServerHandler;
import net.drarimex.mrdc.model.Session;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sessions Controller Class
 */
public class SessionsController {

    /**
     * Assigned once in the constructor from the SdkmrdcDB singleton; every handler reads and
     * writes through it.
     */
    private SdkmrdcDB db = null;
    private Context mContext;

    /**
     * Front and rear image paths and CMC7 text last read from the capture preferences;
     * captureCheck overwrites them on each poll and reads them after the loop ends.
     */
    private String imgF;
    private String imgR;
    private String cmc7;
    /**
     * Set to false just before the camera activity starts and to true when a poll sees a finished
     * or cancelled capture; it is the only exit condition of the capture loop.
     */
    private boolean mIsCaptured;

    /**
     * The log tag joins a fixed prefix, the SDK version and this class name with "|" separators.
     */
    private static String TAG() {
        return "SDKmRDC|"+ SDKVersion.getVersion()+"|"+ SessionsController.class.getName();
    }


    /**
     * Package-private, so only classes in this package can create the controller; the context is
     * kept for permission checks, activity launches and preference access.
     */
    SessionsController(Context context) {
        mContext = context;
        db = SdkmrdcDB.getInstance(mContext);
    }

    /**
     * Exceptions from startActivity are logged and swallowed, so callers are not told when an
     * activity fails to start and go on to their next step.
     */
    private void activityStart(Context context, Intent intent) {
        try{
            context.startActivity(intent);
            ServerHandler.Log_d(TAG(), "SessionsController :: activityStart() for package = "+intent.getPackage());

        }catch (Exception e){
            ServerHandler.Log_e(TAG(), "SessionsController :: activityStart() Error: "+e.getMessage());
        }

    }

    /**
     * Expurguing old session (specified expire days) from DB.
     *
     * @param dias - maximum session age in days
     * @return - number of deleted sessions
     */
    private int doExpurgo(int dias) {
        // Delegates to db.deleteSessions with an age in days and returns the count it reports;
        // loginSession uses it only to log that count.
        return db.deleteSessions(dias);
    }


    /**
     * Handles cancelCheck service
     *
     * @param response - AsyncHttpServerResponse
     * @param checkId  - String checkId
     * @return - JSONObject
     * @throws IOException
     * @throws JSONException
     */
    public JSONObject cancelCheck(AsyncHttpServerResponse response, String checkId) throws IOException, JSONException {
        final int HTTP_OK = 200;
        final int HTTP_BAD_REQUEST = 400;
        final int HTTP_NOT_FOUND = 404;
        JSONObject ret;

        // An empty check id is rejected with 400 before any database access.
        if (ControllersUtil.isAnyEmpty(checkId)) {
            response.code(HTTP_BAD_REQUEST);
            ret = JsonUtils.getInstance().encodeResult(HTTP_BAD_REQUEST, "ID do cheque não informado.", StandardResponse.ResponseDataTypeEnum.NONE, null, null);
            return ret;
        }
        boolean podeCancelar = false;
        // The check id is first mapped to its deposit id; if db.getDeposit then returns null, the
        // response is 404.
        Deposit depositoDb = db.getDeposit(db.getCheckDepositId(checkId));
        if (depositoDb == null) {
            response.code(HTTP_NOT_FOUND);
            return JsonUtils.getInstance().encodeResult(HTTP_NOT_FOUND, "Cheque não encontrado.", StandardResponse.ResponseDataTypeEnum.NONE, null, null);
        } else {
            // Deletion is allowed only while the deposit is CREATED, CAPTURED, ERROR or CANCELED;
            // any other state logs a warning with the state and ends in 400.
            switch (depositoDb.getState()) {
                case CREATED:
                case CAPTURED:
                case ERROR:
                case CANCELED:
                    podeCancelar = true;
                    break;
                default:
                    podeCancelar = false;
                    ServerHandler.Log_w(TAG(),"Estado do deposito nao permite cancelamento do cheque");
                    ServerHandler.Log_w(TAG(), depositoDb.getState().toString());
                    break;
            }
        }

        if (podeCancelar)   {
            // Only a delete count of exactly 1 counts as success; 0 or any other count is reported
            // as 404.
            if ( db.deleteCheck(checkId) == 1) {
                response.code(HTTP_OK);
                ret = JsonUtils.getInstance().encodeResult(HTTP_OK, "Cheque cancelado com sucesso.", StandardResponse.ResponseDataTypeEnum.NONE, null, null);
            } else {
                response.code(HTTP_NOT_FOUND);
                ret = JsonUtils.getInstance().encodeResult(HTTP_NOT_FOUND, "Cheque não encontrado.", StandardResponse.ResponseDataTypeEnum.NONE, null, null);
            }
        }else  {
            response.code(HTTP_BAD_REQUEST);
            ret = JsonUtils.getInstance().encodeResult(HTTP_BAD_REQUEST, "Estado do deposito não permite cancelamento do cheque.", StandardResponse.ResponseDataTypeEnum.NONE, null, null);
        }
        return ret;
    }

    /**
     * Handles captureCheck service
     *
     * @param response        - AsyncHttpServerResponse
     * @param sessionId       - String sessionId
     * @param depositId       - String depositId
     * @param bearerTokenType - String bearerTokenType
     * @return
     * @throws IOException
     * @throws JSONException
     */
    public JSONObject captureCheck(AsyncHttpServerResponse response, String sessionId, String depositId, String bearerTokenType) throws IOException, JSONException {
        final int HTTP_BAD_REQUEST = 400;
        final int HTTP_NOT_FOUND = 404;
        final int HTTP_FORBIDDEN = 403;
        final int HTTP_NO_CONTENT = 204;
        final int HTTP_CREATED = 201;
        final int HTTP_SERVER_ERROR = 500;
        final int HTTP_CAPTURA_CANCELADA = 412;

        // Marks the server busy for the length of the capture; the return paths below call
        // setBusy(false) before returning.
        ServerHandler.getInstance().setBusy(true, "SessionsController :: captureCheck()");
        SharedPreferences lastPref;
        SharedPreferences.Editor lastPrefEditor;

        JSONObject ret;
        // The message is extended per denied permission: camera and storage denied gives "Sem
        // permissão para uso da câmera, leitura e escrita no SD.", storage alone gives "Sem
        // permissão para uso leitura e escrita no SD.".
        String msg = "Sem permissão para uso ";

        int permImg = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int permImgWRITE = ContextCompat.checkSelfPermission(mContext,Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int permCam = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.CAMERA);

        // A denial of any one of read storage, write storage or camera starts the permission flow,
        // and status 412 is set before the request is made.
        if (permImg == PackageManager.PERMISSION_DENIED || permCam == PackageManager.PERMISSION_DENIED || permImgWRITE == PackageManager.PERMISSION_DENIED) {

            response.code(HTTP_CAPTURA_CANCELADA);
            if (permCam == PackageManager.PERMISSION_DENIED)
                msg += "da câmera";

            if (permImg == PackageManager.PERMISSION_DENIED ||permImgWRITE == PackageManager.PERMISSION_DENIED )
                msg += (permCam == PackageManager.PERMISSION_DENIED) ? ", leitura e escrita no SD" : "leitura e escrita no SD";
            msg += ".";
            final String PREF_PERM = "perm_request";
            final String REQ_PERM = "bPermRequested";

            SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREF_PERM, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The flag is reset to false before PermissionActivity starts, so the wait below
            // cannot end on a true value left by an earlier request.
            editor.putBoolean(REQ_PERM, false);
            editor.apply();

            Intent intent = new Intent(mContext, PermissionActivity.class);
            activityStart(mContext, intent);

            // Waits until the permission activity reports that the request was handled
            boolean bSharedPrefEdit = false;
            // This loop polls without sleeping on the calling thread. The putBoolean inside it is
            // never applied, so only the stored value that getBoolean reads can end the loop.
            while (!bSharedPrefEdit) {
                bSharedPrefEdit = sharedPreferences.getBoolean(REQ_PERM, false);
                editor.putBoolean(REQ_PERM, false);
            }


             // Permissions are read again after the permission activity reports back; the flow
             // goes on to capture only if all three are now granted.
             int permImgTemp = ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

             int permImgWRITETemp = ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

             int permCamTemp = ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.CAMERA);

            // If any permission is still denied, the launch intent for the named package is
            // started and the 412 result with the built message is returned. The response code is
            // already 412 from the earlier step.
            if (permImgTemp ==PackageManager.PERMISSION_DENIED || permCamTemp==PackageManager.PERMISSION_DENIED || permImgWRITETemp== PackageManager.PERMISSION_DENIED) {
                //fechar app
                PackageManager packageManager = mContext.getPackageManager();
                Intent launchIntent = packageManager.getLaunchIntentForPackage("net.drarimex.CapturaMobile");
                activityStart(mContext, launchIntent);

                ServerHandler.getInstance().setBusy(false,"SessionsController :: captureCheck()" );
                ret = JsonUtils.getInstance().encodeResult(HTTP_CAPTURA_CANCELADA, msg, StandardResponse.ResponseDataTypeEnum.NONE, null, null);
                return ret;
            }
        }

        // Default 500 result; each later branch replaces it, and it is returned unchanged only if
        // no branch assigns ret.
        response.code(HTTP_SERVER_ERROR);
        ret = JsonUtils.getInstance().encodeResult(HTTP_SERVER_ERROR, "Falha ao capturar Cheque", StandardResponse.ResponseDataTypeEnum.NONE, null, null);
        try {
            // Session and deposit ids are both required; either being empty returns 400 and clears
            // the busy flag.
            if (ControllersUtil.isAnyEmpty(sessionId, depositId)) {
                response.code(HTTP_BAD_REQUEST);
                ret = JsonUtils.getInstance().encodeResult(HTTP_BAD_REQUEST, "Campos obrigatórios não informados.", StandardResponse.ResponseDataTypeEnum.NONE, null, null);
                ServerHandler.getInstance().setBusy(false, "SessionsController :: captureCheck()");
                return ret;
            }
            // A missing session yields 403 rather than 404, unlike the missing-deposit case below.
            Session sesDb = db.getSession(sessionId, true);
            if (sesDb == null) {
                response.code(HTTP_FORBIDDEN);
                ret = JsonUtils.getInstance().encodeResult(HTTP_FORBIDDEN, "Sessão " + sessionId + " não encontrada.", StandardResponse.ResponseDataTypeEnum.NONE, null, null);
            } else {
                Deposit depositoDb = db.getDeposit(depositId);
                if (depositoDb == null) {
                    response.code(HTTP_NOT_FOUND);
                    ret = JsonUtils.getInstance().encodeResult(HTTP_NOT_FOUND, "Depósito não encontrado.", StandardResponse.ResponseDataTypeEnum.NONE, null, null);
                } else {

                    boolean estadoValido = false;
                    // Capture is allowed only for CREATED or CAPTURED deposits; any other state
                    // falls through to the "Depósito encerrado." 404 result.
                    switch (depositoDb.getState()) {
                        case CREATED:
                        case CAPTURED:
                            ServerHandler.Log_i(TAG(), "Estado do depósito [" + depositId + "] valido para captura: " + depositoDb.getState().toString());
                            estadoValido = true;
                            break;
                        default:
                            ServerHandler.Log_e(TAG(), "Estado do depósito [" + depositId + "] não é valido para captura: " + depositoDb.getState().toString());
                            estadoValido = false;
                            break;
                    }

                    if (estadoValido) {
                        Intent intentCamera = new Intent(mContext, CameraActivity.class);
                        // Only a bearer token type equal to "base", ignoring case, adds
                        // SERVER_STD=false to the camera intent; any other value or null leaves
                        // the extra unset.
                        if ((bearerTokenType != null) && (bearerTokenType.equalsIgnoreCase("base"))) {
                            //modo local
                            intentCamera.putExtra("SERVER_STD", false);
                        }

                        // Reset before starting the camera so that a true value from an earlier
                        // capture does not skip the wait.
                        mIsCaptured = false;
                        activityStart(mContext, intentCamera);

                        //Enquanto usuário não terminar a captura fica nesse trecho.
                        while (!mIsCaptured) {

                            // Each pass reads the preferences file named by
                            // R.string.pref_path_img. The loop ends when both image paths are
                            // non-empty and bCaptured is true, or when capturaCancelada is true.
                            lastPref = mContext.getSharedPreferences(mContext.getString(R.string.pref_path_img), Context.MODE_PRIVATE);

                            imgF = lastPref.getString("front", null);
                            imgR = lastPref.getString("rear", null);
                            cmc7 = lastPref.getString("strCMC7", null);
                            boolean bCaptured = lastPref.getBoolean("bCaptured", false);
                            boolean bCaptureCancelled = lastPref.getBoolean("capturaCancelada", false);

                            // On a completed capture the path, CMC7 and bCaptured keys are
                            // cleared, so the next capture does not pick up these images. The
                            // values already copied into the fields are kept.
                            if (imgF != null && !imgF.isEmpty() && imgR != null && !imgR.isEmpty() && bCaptured) {
                                mIsCaptured = true;
                                lastPrefEditor = lastPref.edit();
                                lastPrefEditor.putString("front", null);
                                lastPrefEditor.putString("rear", null);
                                lastPrefEditor.putString("strCMC7", null);
                                lastPrefEditor.putBoolean("bCaptured", false);
                                lastPrefEditor.apply();
                            }
                            if (bCaptureCancelled)
                                mIsCaptured = true;
                        }

                    // After the loop, a missing front or rear path is treated as a user
                    // cancellation, and the JSON result carries 204.
                    if (imgF == null || imgF.isEmpty() || imgR == null || imgR.isEmpty()) {
                        ServerHandler.getInstance().setBusy(false, "SessionsController :: captureCheck()");
                        ret = JsonUtils.getInstance().encodeResult(HTTP_NO_CONTENT, "Captura Cancelada pelo usuario.", StandardResponse.ResponseDataTypeEnum.NONE, null, null);
                        return ret;
                    } else {
                        // The check is stored as CAPTURED with the CMC7 text, which is null if
                        // none was saved, and an empty image list. The two JPG images are passed
                        // to newCheck separately.
                        Check check = new Check();
                        check.setCmc7(cmc7);
                        check.setState(Check.StateEnum.CAPTURED);


                        List<Image> imgList = new ArrayList<>();

                        check.setImages(imgList);

                        Image imgFile = new Image();
                        imgFile.setLocalFilePath(imgF);
                        imgFile.setImageType(Image.ImageTypeEnum.JPG);

                        Image imgRear = new Image();
                        imgRear.setLocalFilePath(imgR);
                        imgRear.setImageType(Image.ImageTypeEnum.JPG);

                        // A non-null check from newCheck gives 201 with the stored check as CHECK
                        // data; null gives 404.
                        Check cDB = db.newCheck(depositoDb, check, imgFile, imgRear);
                        if (cDB != null) {
                            ServerHandler.getInstance().setBusy(false, "SessionsController :: captureCheck()");
                            response.code(HTTP_CREATED);
                            ret = JsonUtils.getInstance().encodeResult(HTTP_CREATED, null, StandardResponse.ResponseDataTypeEnum.CHECK, cDB, null);
                            return ret;

                        } else {
                            response.code(HTTP_NOT_FOUND);
                            ret = JsonUtils.getInstance().encodeResult(HTTP_NOT_FOUND, "Cheque não encontrado.", StandardResponse.ResponseDataTypeEnum.NONE, null, null);
                        }

                    }
                    }
                    else {
                        response.code(HTTP_NOT_FOUND);
                        ret = JsonUtils.getInstance().encodeResult(HTTP_NOT_FOUND, "Depósito encerrado.", StandardResponse.ResponseDataTypeEnum.NONE, null, null);
                    }

                }
            }
        }catch (Exception e){
            // Any exception in the capture flow gives 500 with the exception message; the busy
            // flag is then cleared after the try block.
            ServerHandler.Log_e(TAG(), "SessionsController :: captureCheck() Error: "+e.getMessage());
            response.code(HTTP_SERVER_ERROR);
            ret = JsonUtils.getInstance().encodeResult(HTTP_SERVER_ERROR, e.getMessage(), StandardResponse.ResponseDataTypeEnum.NONE, null, null);

        }

        ServerHandler.getInstance().setBusy(false,"SessionsController :: captureCheck()" );
        return ret;
    }

    /**
     * Handles getSessions service
     *
     * @param response - AsyncHttpServerResponse
     * @param tokenId  - String TokenId
     * @return - JSONObject
     * @throws IOException
     * @throws JSONException
     */
    public JSONObject getSessions(AsyncHttpServerResponse response, String tokenId) throws IOException, JSONException {
        final int HTTP_OK = 200;
        final int HTTP_NOT_FOUND = 404;
        final int HTTP_SERVER_ERROR = 500;

        // The 500 result is set first, so an empty tokenId returns 500 rather than 400.
        response.code(HTTP_SERVER_ERROR);

        JSONObject ret = JsonUtils.getInstance().encodeResult(HTTP_SERVER_ERROR, "Falha ao obter sessões.", StandardResponse.ResponseDataTypeEnum.NONE, null, null);

        if (ControllersUtil.isAnyEmpty(tokenId)) {
            return ret;
        }

        // An empty list gives 404; otherwise 200 with the sessions passed as the list argument of
        // encodeResult.
        List<Session> sesDbs = db.getSessions(tokenId);

        if (sesDbs.size() == 0) {
            //idaccount não encontrado
            response.code(HTTP_NOT_FOUND);
            ret = JsonUtils.getInstance().encodeResult(HTTP_NOT_FOUND, "Nenhuma sessão encontrada.", StandardResponse.ResponseDataTypeEnum.NONE, null, null);
        } else {
            response.code(HTTP_OK);
            ret = JsonUtils.getInstance().encodeResult(HTTP_OK, null, StandardResponse.ResponseDataTypeEnum.SESSION, null, sesDbs);
        }


        return ret;
    }

    /**
     * Handles loginSession service
     *
     * @param response - AsyncHttpServerResponse
     * @param nome     - String nome
     * @param tokenId  - String tokenId
     * @return - JSONObject
     */
    public JSONObject loginSession(AsyncHttpServerResponse response, String nome, String tokenId) {
        final int HTTP_CREATED = 201;
        final int HTTP_BAD_REQUEST = 400;
        final int HTTP_SERVER_ERROR = 500;

        JSONObject ret = null;
        ServerHandler.Log_d(TAG(), "loginSession - begin");
        try {
            // The 500 result is set first; each successful check below replaces it, and the final
            // step returns 201.
            response.code(HTTP_SERVER_ERROR);
            ret = JsonUtils.getInstance().encodeResult(HTTP_SERVER_ERROR, "Falha ao iniciar sessão.", StandardResponse.ResponseDataTypeEnum.NONE, null, null);

            // The 400 message mentions only the configuration name, but an empty tokenId also
            // takes this branch.
            if (ControllersUtil.isAnyEmpty(nome, tokenId)) {
                response.code(HTTP_BAD_REQUEST);
                ret = JsonUtils.getInstance().encodeResult(HTTP_BAD_REQUEST, "Nome da Configuração não informada.", StandardResponse.ResponseDataTypeEnum.NONE, null, null);
                return ret;
            }

            //Pesquisa se existe configuracao com nome informado
            ServerHandler.Log_d(TAG(), "loginSession - getConfiguration" );
            // Both a null configuration and an id of -1 are treated as a missing configuration and
            // give 400; the numeric id is needed for doLogin.
            SDKConfiguration config = db.getConfiguration(nome);
            if (config == null) {
                ServerHandler.Log_e(TAG(), "loginSession - getConfiguration not found" );
                response.code(HTTP_BAD_REQUEST);
                ret = JsonUtils.getInstance().encodeResult(HTTP_BAD_REQUEST, "Configuração inexistente.", StandardResponse.ResponseDataTypeEnum.NONE, null, null);
                return ret;
            }

            long lConfidDB = db.getConfigurationId(nome);
            if (lConfidDB == -1) {
                ServerHandler.Log_e(TAG(), "loginSession - getConfigurationId not found" );
                response.code(HTTP_BAD_REQUEST);
                ret = JsonUtils.getInstance().encodeResult(HTTP_BAD_REQUEST, "Configuração inexistente.", StandardResponse.ResponseDataTypeEnum.NONE, null, null);
                return ret;
            }

            ServerHandler.Log_d(TAG(), "loginSession - delete sessions");
            // Old sessions are purged using the configuration's maximum age in days before the
            // login, and a second purge runs after the session is created; each logs its deleted
            // count.
            ServerHandler.Log_d(TAG(), "loginSession - deleted " +doExpurgo(config.getMaximumAge().intValue()) +" sessions");

            // The new session gets the configuration, the current time as logon time and tokenId
            // as account id before it is stored under the configuration row id.
            Session sesS = new Session();
            sesS.setConfiguration(config);
            sesS.logonTime(new Date(System.currentTimeMillis()));
            sesS.accountId(tokenId);

            Session sesDB = db.doLogin(sesS, lConfidDB);
            if (sesDB == null) {
                response.code(HTTP_BAD_REQUEST);
                ret = JsonUtils.getInstance().encodeResult(HTTP_BAD_REQUEST, "Falha ao criar sessão no banco.", StandardResponse.ResponseDataTypeEnum.NONE, null, null);
                ServerHandler.Log_e(TAG(), "Falha ao criar sessao no banco" );
                return ret;
            }

            ServerHandler.Log_w(TAG(),"Concluido expurgo de "+config.getMaximumAge()+" dias. "+"Sessoes apagadas: "+doExpurgo(config.getMaximumAge().intValue()));

            /* Json de retorno */
            response.code(HTTP_CREATED);
            ret = JsonUtils.getInstance().encodeResult(HTTP_CREATED, null, StandardResponse.ResponseDataTypeEnum.SESSION, sesDB, null);
        } catch (Exception e) {
            try {
                ServerHandler.Log_e(TAG(), "SessionsController :: loginSession() Error: "+e.getMessage());
                response.code(HTTP_SERVER_ERROR);
                ret = JsonUtils.getInstance().encodeResult(HTTP_SERVER_ERROR, "Falha ao iniciar sessão.", StandardResponse.ResponseDataTypeEnum.NONE, e.getMessage(), e.getStackTrace());
            }catch (Exception e1){
                ServerHandler.Log_e(TAG(), "Exception inner - "+e.getMessage());}
            ServerHandler.Log_e(TAG(), "Exception - "+e.getMessage());
        }

        return ret;
    }

    /**
     * Handles logoutSession service
     *
     * @param response  - AsyncHttpServerResponse
     * @param sessionID - String sessionID
     * @param tokenId   - String tokenId
     * @return JSONObject
     * @throws IOException
     * @throws JSONException
     */
    public JSONObject logoutSession(AsyncHttpServerResponse response, String sessionID, String tokenId) throws IOException, JSONException {
        JSONObject ret;
        ServerHandler.Log_d(TAG(), "logoutSession - begin");

        final int HTTP_OK = 200;
        final int HTTP_NOT_FOUND = 404;
        final int HTTP_SERVER_ERROR = 500;

        // There is no empty-id check here; a missing session is only logged, and null is still
        // passed to doLogout.
        response.code(HTTP_SERVER_ERROR);

        Session sesDB = db.getSession(sessionID, true);
        if (sesDB == null) {
            ServerHandler.Log_e(TAG(), "logoutSession - Sessão inexistente" );
        } else
            sesDB.logoffTime(new Date(System.currentTimeMillis()));

        // A result of 0 gives 404 and 1 gives 200 with the session id. Any other value, including
        // negatives, gives 200 with the plural message.
        int result = db.doLogout(sesDB);
        if (result == 0) {
            response.code(HTTP_NOT_FOUND);
            ret = JsonUtils.getInstance().encodeResult(HTTP_NOT_FOUND, "Nenhuma sessao encontrada para finalizacao", StandardResponse.ResponseDataTypeEnum.NONE, null, null);
        } else if (result == 1) {
            response.code(HTTP_OK);
            ServerHandler.Log_d(TAG(), "logoutSession - Sessão "+sessionID+ " finalizada com sucesso.");
            ret = JsonUtils.getInstance().encodeResult(HTTP_OK, "Sessão " + sessionID + " finalizada com sucesso.", StandardResponse.ResponseDataTypeEnum.NONE, null, null);
        } else {
            response.code(HTTP_OK);
            ServerHandler.Log_d(TAG(), "logoutSession - Sessões finalizadas com sucesso.");
            ret = JsonUtils.getInstance().encodeResult(HTTP_OK, "Sessões finalizadas com sucesso.", StandardResponse.ResponseDataTypeEnum.NONE, null, null);
        }
        return ret;
    }


}
