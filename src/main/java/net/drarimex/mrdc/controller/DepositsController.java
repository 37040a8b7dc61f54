/*
 * Serves the deposit endpoints of the SDK's local HTTP server. Each public method checks its
 * inputs, reads or writes deposits, checks and sessions in the local SdkmrdcDB, and where needed
 * calls the external server through a DefaultApi. That API is built from the SERVER_EXT header
 * value plus "/v2" and is given the TOKEN_IC header as its token. Results are encoded to JSON by
 * JsonUtils, directly or through the inner ResponseMessage, and the HTTP status is set on the
 * AsyncHttpServerResponse apart from the code written into the body. Image uploads are not done
 * here: transmitDeposit and resendImages hand a DepositUploadData to the DepositUploader queue,
 * and getDepositState reads the uploader's shared depositCache to report progress.
 */
package net.drarimex.mrdc.controller;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.koushikdutta.async.http.server.AsyncHttpServerResponse;

import io.swagger.client.ApiException;
import io.swagger.client.api.DefaultApi;
import io.swagger.client.model.Check;
import io.swagger.client.model.Deposit;
import io.swagger.client.model.Image;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.controller.validation.RegistrationData;
import net.drarimex.mrdc.controller.validation.Rules;
import net.drarimex.mrdc.handler.ConfigUtil;
import net.drarimex.mrdc.handler.DepositUploadData;
import net.drarimex.mrdc.handler.DepositUploader;
import net.drarimex.mrdc.handler.EncrypterUtil;
import net.drarimex.mrdc.handler.database.JsonUtils;
import net.drarimex.mrdc.handler.database.SdkmrdcDB;
import net.drarimex.mrdc.handler.proxy.StandardResponse.ResponseDataTypeEnum;
import net.drarimex.mrdc.handler.server.ServerHandler;
import net.drarimex.mrdc.model.DepositStatus;
import net.drarimex.mrdc.model.Session;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one database handle and the application context, both set in the constructor. Every public
 * method sets ServerHandler busy on entry and clears it again before each of its normal returns.
 */
public class DepositsController {
    /**
     * Builds the log tag on each call from a fixed prefix, the SDK version and this class's full
     * name, so every log line of this controller carries the version it came from.
     */
    private static String TAG() {
        return "SDKmRDC|" + SDKVersion.getVersion() + "|" + DepositsController.class.getName();
    }

    /**
     * Set once in the constructor from SdkmrdcDB.getInstance. Every lookup and write below goes
     * through it, and it is also the database passed to DepositUploader.getInstance.
     */
    private SdkmrdcDB db = null;
    private Context context;

    /**
     * Package-private, so only code in the controller package builds it.
     * DepositUploader.getInstance(db) is called here with its result discarded, so the uploader is
     * obtained with this same database before any request queues work to it.
     */
    DepositsController(Context appContext) {
        db = SdkmrdcDB.getInstance(appContext);
        DepositUploader.getInstance(db);
        context = appContext;
    }

    /**
     * Passes both names straight to EncrypterUtil.decryptImage and returns the File it gives back;
     * any IOException from it propagates to the caller.
     */
    private File decryptImage(String filename, String filenameUrl) throws IOException {
        return EncrypterUtil.decryptImage(filename, filenameUrl);
    }

    /**
     * Copies its seven arguments into a new DepositStatus. getDepositState passes "local" as
     * source when the figures come from the uploader cache and "ic" when they come from the
     * external server.
     */
    private DepositStatus fillDepositState(String accountId, String depositId, String barcode, int checksCount, String state,
                                           double percentage, String source) {
        DepositStatus deposit = new DepositStatus();
        deposit.setAccountId(accountId);
        deposit.setDepositId(depositId);
        deposit.setBarcode(barcode);
        deposit.setChecks(checksCount);
        deposit.setState(state);
        deposit.setPercentage(percentage);
        deposit.setSource(source);

        return deposit;
    }

    /**
     * PowerManager.isPowerSaveMode exists only from API level 21. Older devices skip the system
     * service lookup and are reported as not in power save mode.
     */
    private static boolean isPowerSaveMode(Context context) {
        if (Build.VERSION.SDK_INT >= 21) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return pm.isPowerSaveMode();
        }
        else {
            return false;
        }
    }

    /**
     * Returns null when the local deposit, the headers or the deposit id are missing. When no
     * external id is stored it only logs a warning and returns the local deposit as given.
     * Otherwise it fetches the deposit from the external server, writes it into the database and
     * returns the database's copy. ApiException and JSONException propagate to getDeposit, which
     * maps them to responses.
     */
    private Deposit updateDepositStateFromICToLocal(JSONObject headers, Deposit localDeposit) throws ApiException, JSONException {
        ServerHandler.getInstance().setBusy(true, "updateDepositStateFromICToLocal()");

        if (localDeposit != null) {
            String depositId = localDeposit.getDepositId();
            String accountId = localDeposit.getAccountId();
            if(headers != null && headers.length() > 0 && depositId != null) {
                // JSONObject.getString throws JSONException when the SERVER_EXT key is absent, so
                // a headers object with other keys but no server address fails here rather than
                // building a bad URL.
                String serverUrl = headers.getString(ConfigUtil.SERVER_EXT) + "/v2";
                // The external id is what the remote lookup needs. A null value means no external
                // id was ever recorded for this local deposit, so there is nothing to ask the
                // server for.
                String depositIdExt = db.getDepositIdExt(depositId);
                if (depositIdExt != null) {
                    DefaultApi controlador = ControllersUtil.newDefaultApi(serverUrl);
                    String tokenIc = headers.getString("TOKEN_IC");
                    Deposit remoteDeposit = controlador.buscarDeposito(accountId, depositIdExt, tokenIc);
                    // The returned object is the one from updateDepositData, not remoteDeposit.
                    // The next line copies the remote tmdState onto it so the caller sees the
                    // server's current value.
                    localDeposit = db.updateDepositData(remoteDeposit);
                    localDeposit.setTmdState(remoteDeposit.getTmdState());
                } else {
                    ServerHandler.Log_w(TAG(), "Deposito não encontrado");
                }
            } else {
                localDeposit = null;
            }
        } else {
            localDeposit = null;
        }

        ServerHandler.getInstance().setBusy(false, "updateDepositStateFromICToLocal()");
        return localDeposit;
    }

    /**
     * Gathers the deposit, its checks and a flat list of all their images into one
     * RegistrationData before rule validation. Checks whose image list is null add nothing. When
     * the deposit has no checks at all, setImages is never called. transmitDeposit calls this with
     * the server's copy of the deposit, after the external id has been stored and just before the
     * upload is queued.
     */
    private void validateDepositBeforeTransmission(Deposit deposit) {
        ServerHandler.getInstance().setBusy(true, "validateDepositBeforeTransmission()");
        RegistrationData data = new RegistrationData();
        data.setDeposit(deposit);
        data.setChecks(deposit.getChecks());
        if (deposit.getChecks() != null) {
            List<Image> all_images = new ArrayList<>();
            for (Check cc : deposit.getChecks()) {
                if (cc.getImages() != null) {
                    all_images.addAll(cc.getImages());
                }
            }
            data.setImages(all_images);
        }

        // The barcode is handed to AuditController before validation runs, so it is in place while
        // the rules are checked.
        AuditController.setBarcode(deposit.getBarcode());

        // business rules validation
        Rules.init();
        Rules.validateRules(data);

        ServerHandler.getInstance().setBusy(false, "validateDepositBeforeTransmission()");
    }

    public JSONObject cancelDeposit(AsyncHttpServerResponse response, String depositId) throws IOException, JSONException {
        ServerHandler.getInstance().setBusy(true, "cancelDeposit()");
        ResponseMessage rm;
        // A blank id ends the call at once with a 400 in both the status and the body.
        if (ControllersUtil.isAnyBlank(depositId)) {
            response.code(400);
            rm = new ResponseMessage(400, "ID do depósito não informado.", ResponseDataTypeEnum.NONE, null, null);
            ServerHandler.getInstance().setBusy(false, "cancelDeposit()");
            return rm.encodeResult();
        }
        // deleteDeposit removes the deposits of a session that were not sent
        int result = db.deleteDeposit(db.getDepositSessionId(depositId));
        if (result > 0) {
            response.code(200);
            rm = new ResponseMessage(200, "Depósito cancelado com sucesso", ResponseDataTypeEnum.NONE, null, null);
        }
        else {
            response.code(400);
            rm = new ResponseMessage(409, "Depósito não pode ser cancelado.", ResponseDataTypeEnum.NONE, null, null);
        }
        ServerHandler.getInstance().setBusy(false, "cancelDeposit()");
        return rm.encodeResult();
    }

    /**
     * The 400 reply is built before any check, so the blank-id return below can use it without
     * building one. Every later path replaces it.
     */
    public JSONObject getDeposit(AsyncHttpServerResponse response, JSONObject headers, String accountId, String depositId) throws IOException, JSONException {
        ServerHandler.getInstance().setBusy(true, "getDeposit()");
        response.code(400);
        ResponseMessage rm = new ResponseMessage(400, "ID do depósito não informado.", ResponseDataTypeEnum.NONE, null, null);

        if (ControllersUtil.isAnyBlank(depositId)) {
            ServerHandler.Log_e(TAG(), "DepositsController :: getDeposit() Error: ID do deposito nao informado");
            ServerHandler.getInstance().setBusy(false, "getDeposit()");
            return rm.encodeResult();
        }

        // A deposit not found in the local database gives 404 without contacting the external
        // server.
        Deposit deposit = db.getDeposit(depositId);
        if (deposit == null) {
            response.code(404);
            rm = new ResponseMessage(404, "Depósito não encontrado!", ResponseDataTypeEnum.NONE, null, null);
        }
        else {
            // associa deposito ao codigo de conta recebido
            deposit.accountId(accountId);
            try {
                // A null result here means the headers were empty or the deposit had no id. It is
                // answered with the same 404 as a missing local deposit.
                deposit = updateDepositStateFromICToLocal(headers, deposit);
                if (deposit == null) {
                    response.code(404);
                    rm = new ResponseMessage(404, "Depósito não encontrado!", ResponseDataTypeEnum.NONE, null, null);
                } else {
                    response.code(200);
                    rm = new ResponseMessage(200, null, ResponseDataTypeEnum.DEPOSIT, deposit, null);
                }
            } catch (ApiException e) {
                // A 401 gets a fixed message. Any other positive code is passed on in both status
                // and body, with the server's response body as the message. A zero or negative
                // code is replaced by 500, overriding the status set just above, and uses the
                // exception message.
                ServerHandler.Log_e(TAG(), "DepositsController :: getDeposit() Error: " + e.getMessage());
                response.code(e.getCode());
                if (e.getCode() == 401) {
                    rm = new ResponseMessage(401, "Acesso não autorizado.", ResponseDataTypeEnum.NONE, null, null);
                } else if (e.getCode() > 0) {
                    rm = new ResponseMessage(e.getCode(), e.getResponseBody(), ResponseDataTypeEnum.NONE, null, null);
                } else {
                    response.code(500);
                    rm = new ResponseMessage(500, e.getMessage(), ResponseDataTypeEnum.NONE, null, null);
                }
            }
        }
        ServerHandler.getInstance().setBusy(false, "getDeposit()");
        return rm.encodeResult();
    }

    /**
     * Reports how far a deposit's image upload has got. If the uploader's cache shows this deposit
     * mid-upload, the answer comes from local part counts. Otherwise it comes from the external
     * server's view of which images still have URLs pending. Both kinds of answer carry 200 in the
     * body and a DepositStatus as data.
     */
    public JSONObject getDepositState(AsyncHttpServerResponse response, JSONObject headers, String accountId, String depositId) throws IOException, JSONException {
        ServerHandler.getInstance().setBusy(true, "getDepositState()");
        ResponseMessage rm;

        // Unlike getDeposit, both the deposit id and the account id are required here; either one
        // blank gives 400.
        if (ControllersUtil.isAnyBlank(depositId, accountId)) {
            response.code(400);
            ServerHandler.getInstance().setBusy(false, "getDepositState()");
            return JsonUtils.getInstance().encodeResult(400,"ID do depósito não informado.", ResponseDataTypeEnum.NONE, null, null);

        }
        // Missing headers are answered with 500 rather than 400, as is an empty headers object
        // below.
        if (headers == null) {
            response.code(500);
            ServerHandler.getInstance().setBusy(false, "getDepositState()");
            return JsonUtils.getInstance().encodeResult(500,"Sem dados de comunicação com o Servidor Externo.", ResponseDataTypeEnum.NONE, null, null);
        }
        if (headers.length() < 1) {
            response.code(500);
            ServerHandler.getInstance().setBusy(false, "getDepositState()");
            return JsonUtils.getInstance().encodeResult(500,"Sem dados de comunicação com o Servidor Externo.", ResponseDataTypeEnum.NONE, null, null);
        }

        Deposit deposit = db.getDeposit(depositId);
        if (deposit == null) {
            response.code(404);
            ServerHandler.getInstance().setBusy(false, "getDepositState()");
            return JsonUtils.getInstance().encodeResult(404, "Depósito não encontrado!", ResponseDataTypeEnum.NONE, null, null);
        }
        // Checks are loaded from the database so the checks count in the cached reply is filled.
        // The remote path counts the server's checks instead.
        deposit.setChecks(db.getChecks(depositId, true));

        // Objects.equals treats two null barcodes as equal, so the second test decides whether an
        // upload is running. The division only runs when sentParts is less than totalParts, so
        // totalParts is above zero as long as sentParts is not negative. Example: 3 of 8 parts
        // gives 37.5, which Math.round turns into 38.
        if (Objects.equals(DepositUploader.depositCache.barcode, deposit.getBarcode()) && DepositUploader.depositCache.sentParts < DepositUploader.depositCache.totalParts) {
            int percentage = Math.round(((float)DepositUploader.depositCache.sentParts/ (float)DepositUploader.depositCache.totalParts) * 100);
            // Unlike the remote path, no HTTP status is set on this path, so the response keeps
            // whatever code it already had.
            DepositStatus ds = fillDepositState(deposit.getAccountId(), deposit.getDepositId(), deposit.getBarcode(), deposit.getChecks().size(), deposit.getState().toString(), percentage, "local");

            rm = new ResponseMessage(200, null, ResponseDataTypeEnum.NONE, ds, null);
            ServerHandler.Log_i(TAG(), "DepositsController :: getDepositState() :: Returning cached content for Deposit ID " + depositId);
            ServerHandler.getInstance().setBusy(false, "getDepositState()");
            return rm.encodeResult();
        } else {
            // The shared cache is rebound to this deposit and both counters are zeroed before the
            // remote query. A later call then takes the cached path only once the uploader has
            // raised totalParts above sentParts for this barcode. The reset happens even if the
            // deposit turns out not to be transmitted.
            DepositUploader.depositCache.accountId = deposit.getAccountId();
            DepositUploader.depositCache.depositId = deposit.getDepositId();
            DepositUploader.depositCache.barcode = deposit.getBarcode();
            DepositUploader.depositCache.totalParts = 0;
            DepositUploader.depositCache.sentParts = 0;

            try {
                String serverUrl = headers.getString(ConfigUtil.SERVER_EXT) + "/v2";
                String depositIdExt = db.getDepositIdExt(depositId);

                if (depositIdExt != null) {
                    Deposit remoteDeposit;
                    DefaultApi controlador = ControllersUtil.newDefaultApi(serverUrl);
                    String tokenIc = headers.getString("TOKEN_IC");
                    remoteDeposit = controlador.buscarDepositoPorStatusEnvio(accountId, depositIdExt, tokenIc);

                    // number of image urls still pending upload
                    int pending = 0;
                    // images counted apart from the uploader's part counts, which a running upload
                    // goes on adding to
                    int totalImages = 0, sentImages = 0;
                    // An image whose URL list is null or empty counts as sent. An image with a
                    // non-empty list adds its URL count to pending. An image with no imageUrls
                    // object counts only toward the total. A null check or image list from the
                    // server throws here and ends in the generic 500 handler.
                    for (Check checkDeposito : remoteDeposit.getChecks()) {
                        for(Image imageDepositos : checkDeposito.getImages()) {
                            totalImages ++;
                            if(imageDepositos.getImageUrls() != null) {
                                if(imageDepositos.getImageUrls().getUrls() == null || imageDepositos.getImageUrls().getUrls().size() <= 0) {
                                    sentImages ++;
                                } else {
                                    pending += imageDepositos.getImageUrls().getUrls().size();
                                }
                            }
                        }
                    }

                    response.code(200);
                    // Example: 4 images, 3 with empty URL lists and 1 with 2 URLs gives pending 2
                    // and 3 of 4 sent, so 75 percent. With nothing pending, 100 is reported
                    // whatever the counts are. That also keeps a deposit with no images, where
                    // totalImages is zero, out of the division.
                    if(pending > 0) {
                        int totalPct = Math.round(((float)sentImages/ (float)totalImages) * 100);
                        DepositStatus ds = fillDepositState(remoteDeposit.getAccountId(), remoteDeposit.getDepositId(), remoteDeposit.getBarcode(), remoteDeposit.getChecks().size(), remoteDeposit.getState().toString(), totalPct, "ic");
                        rm = new ResponseMessage(200, null, ResponseDataTypeEnum.NONE, ds, null);
                    } else {
                        DepositStatus ds = fillDepositState(remoteDeposit.getAccountId(), remoteDeposit.getDepositId(), remoteDeposit.getBarcode(), remoteDeposit.getChecks().size(), remoteDeposit.getState().toString(), 100, "ic");
                        rm = new ResponseMessage(200, null, ResponseDataTypeEnum.NONE, ds, null);
                    }

                } else {
                    // The local deposit exists but has no external id, so it is answered with 404
                    // and the server is not contacted.
                    response.code(404);
                    rm = new ResponseMessage(404, "Depósito não transmitido.", ResponseDataTypeEnum.NONE, null, null);
                }
            } catch (ApiException e) {
                // Only a 401 keeps its own HTTP status. Every other ApiException gives status 500,
                // while the body carries the server's code and response body when the code is
                // positive, and 500 with the exception message otherwise.
                if (e.getCode() == 401) {
                    ServerHandler.Log_e(TAG(), "DepositsController :: getDepositState() Error: " + e.getMessage());
                    response.code(401);
                    rm = new ResponseMessage(401, "Acesso não autorizado.", ResponseDataTypeEnum.NONE, null, null);
                }
                else {
                    response.code(500);

                    if (e.getCode() > 0) {
                        ServerHandler.Log_e(TAG(), "DepositsController :: getDepositState() Error: " + e.getResponseBody());
                        rm = new ResponseMessage(e.getCode(), e.getResponseBody(), ResponseDataTypeEnum.NONE, null, null);
                    } else {
                        ServerHandler.Log_e(TAG(), "DepositsController :: getDepositState() Error: " + e.getMessage());
                        rm = new ResponseMessage(500, e.getMessage(), ResponseDataTypeEnum.NONE, null, null);
                    }
                }
            } catch (Exception e) {
                ServerHandler.Log_e(TAG(), "DepositsController :: getDepositState() Error: " + e.getMessage());
                response.code(500);
                rm = new ResponseMessage(500, "Erro na resposta do servidor.", ResponseDataTypeEnum.NONE, null, null);
            }
        }
        ServerHandler.getInstance().setBusy(false, "getDepositState()");
        return rm.encodeResult();
    }

    /**
     * Brings the account's deposits from the external server into the local database, then returns
     * the local list with each deposit's tmdState taken from the matching remote one. Deposits not
     * yet stored locally are inserted together with their checks; ones already stored are
     * refreshed with the remote data.
     */
    public JSONObject getDeposits(AsyncHttpServerResponse response, String accountId, JSONObject headers) throws IOException, JSONException {
        List<Deposit> icDeposits;
        List<Deposit> localDeposits;
        ResponseMessage rm = null;

        ServerHandler.getInstance().setBusy(true, "getDeposits()");
        // 500 is the status left in place unless a later branch sets another.
        response.code(500);
        // An empty account id or missing or empty headers all give the same 400, before the server
        // is contacted.
        if (accountId.isEmpty()) {
            response.code(400);
            ServerHandler.getInstance().setBusy(false, "getDeposits()");
            return JsonUtils.getInstance().encodeResult(400,"Campos obrigatórios não informados.", ResponseDataTypeEnum.NONE, null, null);
        }

        if (headers == null) {
            response.code(400);
            ServerHandler.getInstance().setBusy(false, "getDeposits()");
            return JsonUtils.getInstance().encodeResult(400,"Campos obrigatórios não informados.", ResponseDataTypeEnum.NONE, null, null);
        }

        if (headers.length() < 1) {
            response.code(400);
            ServerHandler.getInstance().setBusy(false, "getDeposits()");
            return JsonUtils.getInstance().encodeResult(400,"Campos obrigatórios não informados.", ResponseDataTypeEnum.NONE, null, null);
        }

        // Read outside the try, so a missing SERVER_EXT key throws JSONException to the caller
        // instead of being mapped to a response.
        String serverUrl = headers.getString(ConfigUtil.SERVER_EXT) + "/v2";

        try {
            DefaultApi controlador = ControllersUtil.newDefaultApi(serverUrl);
            String tokenIc = headers.getString("TOKEN_IC");
            // The fixed arguments 10 and 1 are passed as given. Only the deposits this one call
            // returns are synced and used to set tmdState below.
            icDeposits = controlador.buscarPorAgenciaContaSemImagem(accountId, tokenIc, 10, 1);
            if (!icDeposits.isEmpty()) {
                for (Deposit remoteDeposit : icDeposits) {
                    // The lookup is by the remote deposit's id. A null result means it is not
                    // stored yet and is saved as a new external deposit.
                    Deposit localRemoteDeposit = db.getDepositExt(remoteDeposit.getDepositId());
                    if (localRemoteDeposit == null) {
                        localRemoteDeposit = db.newDepositExt(remoteDeposit);
                        // A failed save of the deposit or of any of its checks ends the whole
                        // request with 500. Deposits already handled earlier in the loop are not
                        // undone here.
                        if (localRemoteDeposit == null) {
                            response.code(500);
                            rm = new ResponseMessage(500, "Falha para salvar depósito.", ResponseDataTypeEnum.NONE, null, null);
                            ServerHandler.getInstance().setBusy(false, "getDeposits()");
                            return rm.encodeResult();
                        }

                        for(Check remoteCheck : remoteDeposit.getChecks()){
                            Check localCheck = db.newCheckExt(localRemoteDeposit, remoteCheck);
                            if(localCheck == null){
                                response.code(500);
                                rm = new ResponseMessage(500, "Falha para salvar cheque", ResponseDataTypeEnum.NONE, null, null);
                                ServerHandler.getInstance().setBusy(false, "getDeposits()");
                                return rm.encodeResult();
                            }
                        }
                    } else {
                        // An already stored deposit is refreshed from the remote data; its checks
                        // are not saved again.
                        db.updateDepositData(remoteDeposit);
                    }
                }
            }
        } catch (ApiException e) {
            ServerHandler.Log_e(TAG(), "DepositsController :: getDeposits() Error: " + e.getMessage());
            if (e.getCode() == 401) {
                response.code(500);
                ServerHandler.getInstance().setBusy(false, "getDeposits()");
                return JsonUtils.getInstance().encodeResult(401,"Acesso não autorizado.", ResponseDataTypeEnum.NONE, null, null);
            }
            else if (e.getCode() > 0) {
                response.code(500);
                ServerHandler.getInstance().setBusy(false, "getDeposits()");
                return JsonUtils.getInstance().encodeResult(e.getCode(), e.getResponseBody(), ResponseDataTypeEnum.NONE, null, null);
            } else {
                response.code(500);
                ServerHandler.getInstance().setBusy(false, "getDeposits()");
                return JsonUtils.getInstance().encodeResult(500, e.getMessage(), ResponseDataTypeEnum.NONE, null, null);
            }
        }

        // Each local deposit is compared with every remote one by deposit id. Any match copies the
        // remote tmdState, and a local deposit with no match keeps its stored value.
        localDeposits = db.getDeposits(accountId);
        for(Deposit depositoLocal : localDeposits) {
            for(Deposit icRemoteDeposit : icDeposits) {
                if(depositoLocal.getDepositId().equals(icRemoteDeposit.getDepositId())) {
                    depositoLocal.setTmdState(icRemoteDeposit.getTmdState());
                }
            }
        }

        // An empty local list is answered with 404 in the body while the HTTP status stays 500.
        if (localDeposits != null && localDeposits.size() > 0) {
            response.code(200);
            rm = new ResponseMessage(200, null, ResponseDataTypeEnum.NONE, null, localDeposits);
        } else {
            response.code(500);
            rm = new ResponseMessage(404, "Não há depósitos para exibir.", ResponseDataTypeEnum.NONE, null, null);
        }
        ServerHandler.getInstance().setBusy(false, "getDeposits()");

        return rm.encodeResult();
    }

    /**
     * Asks the external server for the deposit's current state and queues a RESEND upload when
     * that state still allows it. The deposit id, account id, non-empty headers and a stored
     * external id are all required before the server is called.
     */
    public JSONObject resendImages(AsyncHttpServerResponse response, String depositId, String accountId, JSONObject headers) throws IOException, JSONException {
        ServerHandler.getInstance().setBusy(true, "resendImages()");
        if (ControllersUtil.isAnyBlank(depositId, accountId)) {
            response.code(400);
            ServerHandler.getInstance().setBusy(false, "resendImages()");
            return JsonUtils.getInstance().encodeResult(400, "ID do depósito não informado.", ResponseDataTypeEnum.NONE, null, null);
        }
        if (headers == null) {
            response.code(400);
            ServerHandler.getInstance().setBusy(false, "resendImages()");
            return JsonUtils.getInstance().encodeResult(400, "Sem dados de comunicação com Server Externo.", ResponseDataTypeEnum.NONE, null, null);
        }
        if (headers.length() < 1) {
            response.code(400);
            ServerHandler.getInstance().setBusy(false, "resendImages()");
            return JsonUtils.getInstance().encodeResult(400, "Sem dados de comunicação com Server Externo.", ResponseDataTypeEnum.NONE, null, null);
        }

        // Without an external id the deposit was never accepted by the server, so there is nothing
        // to resend and the reply is 404.
        String depositIdExt = db.getDepositIdExt(depositId);
        if (depositIdExt == null) {
            response.code(404);
            ServerHandler.getInstance().setBusy(false, "resendImages()");
            return JsonUtils.getInstance().encodeResult(404, "Depósito não encontrado ou não foi transmitido.", ResponseDataTypeEnum.NONE, null, null);
        }

        String serverUrl = headers.getString(ConfigUtil.SERVER_EXT) + "/v2";
        try {
            DefaultApi controlador = ControllersUtil.newDefaultApi(serverUrl);
            String tokenIc = headers.getString("TOKEN_IC");
            Deposit remoteDeposit = controlador.buscarDepositoPorStatusEnvio(accountId, depositIdExt, tokenIc);
		    // CAPTURED, CREATED, TRANSMITING and ERROR allow a resend. Any other state is answered
		    // with 201 and no upload is queued.
		    boolean resend = remoteDeposit.getState() == Deposit.StateEnum.CAPTURED    ||
                             remoteDeposit.getState() == Deposit.StateEnum.CREATED     ||
                             remoteDeposit.getState() == Deposit.StateEnum.TRANSMITING ||
                             remoteDeposit.getState() == Deposit.StateEnum.ERROR;

            ServerHandler.Log_i(TAG(), "Deposit state: " + remoteDeposit.getState().toString());
            if (resend) {
                // The server's deposit is passed as both deposit arguments of DepositUploadData,
                // whereas transmitDeposit passes its local deposit first. The reply is 200 as soon
                // as the work is queued, before any image is sent.
                DepositUploader.getInstance(db).queueDeposit(DepositUploader.What.RESEND,
                                                             new DepositUploadData(remoteDeposit, remoteDeposit, tokenIc, serverUrl));
                response.code(200);

                ServerHandler.getInstance().setBusy(false, "resendImages()");
                return JsonUtils.getInstance().encodeResult(200, "Imagens sendo reenviadas.", ResponseDataTypeEnum.NONE, null, null);
            }
            else {
                response.code(201);
                ServerHandler.getInstance().setBusy(false, "resendImages()");
                return JsonUtils.getInstance().encodeResult(201, "O Depósito já foi transmitido.", ResponseDataTypeEnum.NONE, null, null);
            }
        } catch (ApiException e) {
            ServerHandler.Log_e(TAG(), "DepositsController :: resendImages() Error: " + e.getMessage());

            // As in getDeposits, the HTTP status is 500 for every ApiException and the specific
            // code goes only into the body.
            if (e.getCode() == 401) {                   
                response.code(500);
                ServerHandler.getInstance().setBusy(false, "resendImages()");
                return JsonUtils.getInstance().encodeResult(401, "Acesso não autorizado.", ResponseDataTypeEnum.NONE, null, null);
            }
            else if (e.getCode() > 0) {               
                response.code(500);
                ServerHandler.getInstance().setBusy(false, "resendImages()");
                return JsonUtils.getInstance().encodeResult(e.getCode(), e.getResponseBody(), ResponseDataTypeEnum.NONE, null, null);
            } else {
                response.code(500);
                ServerHandler.getInstance().setBusy(false, "resendImages()");
                return JsonUtils.getInstance().encodeResult(500, e.getMessage(), ResponseDataTypeEnum.NONE, null, null);
            }
        }
    }

    /**
     * Creates a new local deposit in state CREATED for the given account under an existing
     * session. It returns 201 with the stored deposit, or 400 for blank arguments, 403 for an
     * unknown session, or 500 when the insert fails.
     */
    public JSONObject startDeposit(AsyncHttpServerResponse response, String sessionId, String accountId) throws IOException, JSONException {
        Deposit deposito;
        ResponseMessage rm;

        ServerHandler.getInstance().setBusy(true, "startDeposit()");
        response.code(500);

        if (ControllersUtil.isAnyBlank(sessionId, accountId)) {
            response.code(400);
            rm = new ResponseMessage(400, "ID Sessão não informada.", ResponseDataTypeEnum.NONE, null, null);
            ServerHandler.getInstance().setBusy(false, "startDeposit()");
            return rm.encodeResult();
        }

        // A null session means the id is unknown to the database. The id is echoed back in the 403
        // message.
        Session sessao = db.getSession(sessionId, true);
        if (sessao == null) {
            response.code(403);
            rm = new ResponseMessage(403, "Sessao invalida: " + sessionId + ".", ResponseDataTypeEnum.NONE, null, null);
            ServerHandler.getInstance().setBusy(false, "startDeposit()");
            return rm.encodeResult();
        }

        deposito = new Deposit();
        deposito.setState(Deposit.StateEnum.CREATED);
        deposito.setAccountId(accountId);
        // newDeposit returns the stored deposit, which replaces the local object and is what goes
        // into the 201 reply. Null means the insert failed.
        deposito = db.newDeposit(sessao, deposito);
        if (deposito == null) {
            response.code(500);
            rm = new ResponseMessage(500, "Falha ao criar depósito.", ResponseDataTypeEnum.NONE, null, null);
            // toString gives a multi-line dump of the reply, so the log line shows the code and
            // message sent back.
            ServerHandler.Log_e(TAG(), rm.toString());
            ServerHandler.getInstance().setBusy(false, "startDeposit()");
            return rm.encodeResult();
        }

        response.code(201);
        rm = new ResponseMessage(201, null, ResponseDataTypeEnum.DEPOSIT, deposito, null);
        ServerHandler.getInstance().setBusy(false, "startDeposit()");
        return rm.encodeResult();
    }

    /**
     * Sends a deposit given as JSON to the external server and queues its image upload. It then
     * answers 202 with the server's copy of the deposit, or 400, 401, the server's error code, or
     * 500 when a step fails.
     */
    public JSONObject transmitDeposit(AsyncHttpServerResponse response, JSONObject depositJson, JSONObject headers, String accountId) throws IOException, JSONException {
        String serverUrl;
        ResponseMessage rm;
        String tokenIc;
        Deposit deposit;
        Deposit localDeposit;

        ServerHandler.getInstance().setBusy(true, "transmitDeposit()");
        response.code(400);
        // This 400 reply covers every early rejection up to the state check. It is replaced by a
        // 500 default once the deposit is accepted for transmission.
        rm = new ResponseMessage(400, "Depóstio inválido.", ResponseDataTypeEnum.NONE, null, null);

        if (ControllersUtil.isAnyBlank(accountId) || depositJson == null || depositJson.length() == 0) {
            ServerHandler.Log_w(TAG(), "Parâmetros inválidos");
            ServerHandler.getInstance().setBusy(false, "transmitDeposit()");
            return rm.encodeResult();
        }

        if (headers == null || headers.length() == 0) {
            ServerHandler.Log_w(TAG(), "Dados inválidos");
            ServerHandler.getInstance().setBusy(false, "transmitDeposit()");
            return rm.encodeResult();
        }

        // Gson maps the request JSON onto the swagger Deposit model. The configuration stored for
        // this device name is then attached before the deposit is sent.
        deposit = JsonUtils.getInstance().getGson().fromJson(String.valueOf(depositJson), Deposit.class);
        deposit.setSdkConfiguration(db.getConfiguration(ConfigurationsController.getDeviceName()));
        // A deposit without an id cannot be matched to a local record, so it is rejected with the
        // prepared 400.
        if(deposit.getDepositId() == null) {
            ServerHandler.Log_w(TAG(), "Depósito inválido");
            ServerHandler.getInstance().setBusy(false, "transmitDeposit()");
            return rm.encodeResult();
        }

        localDeposit = db.getDeposit(deposit.getDepositId());
        // a deposit not yet stored locally may be transmitted
        boolean transmit = (localDeposit == null) ||
                          ( ( (localDeposit.getState() == Deposit.StateEnum.CAPTURED) ||
                              (localDeposit.getState() == Deposit.StateEnum.CREATED) ||
                              (localDeposit.getState() == Deposit.StateEnum.TRANSMITING) ) &&
                            (db.getDepositIdExt(localDeposit.getDepositId()) == null) );
        if (transmit) {
            ServerHandler.Log_w(TAG(), "Iniciando transmissao do deposito barcode[" + deposit.getBarcode() + "]");
        } else {
            // localDeposit is never null here, because a missing local record always makes
            // transmit true.
            ServerHandler.Log_e(TAG(), "Estado do depósito inválido para transmissão: " + localDeposit.getState().toString());
            response.code(400);
            rm = new ResponseMessage(400, "Estado do depósito inválido para transmissão.", ResponseDataTypeEnum.NONE, null, null);
            ServerHandler.getInstance().setBusy(false, "transmitDeposit()");
            return rm.encodeResult();
        }

        // associa deposito ao codigo de conta recebido
        deposit.setAccountId(accountId);

        serverUrl = headers.getString(ConfigUtil.SERVER_EXT) + "/v2";
        // 500 becomes the answer for every path below that does not reach the queued upload or an
        // ApiException branch.
        response.code(500);
        rm = new ResponseMessage(500, "Falha ao transmitir deposito", ResponseDataTypeEnum.NONE, null, null);

        // atualiza o estado do depósito para TRANSMITINDO
        deposit.setState(Deposit.StateEnum.TRANSMITING);
        // The state and tmdState are set on the deposit before it is recorded as requested for
        // transmission and sent.
        deposit.setTmdState(" ");

        // Only a result of exactly 1 goes on; any other value leaves the 500 reply. The checks are
        // then reloaded from the database, replacing any that came in the request JSON, so the
        // stored checks are what is sent.
        if (db.setRequestDepositTransmission(deposit) == 1) {
            deposit.setChecks(db.getChecks(deposit.getDepositId(), true));
            DefaultApi controlador = ControllersUtil.newDefaultApi(serverUrl);
            try {
                tokenIc = headers.getString("TOKEN_IC");
                isPowerSaveMode(context);

                // The server's reply supplies the external id. setDepositTransmission must also
                // return exactly 1 before validation, queuing and the 202 reply happen; otherwise
                // only a debug line is logged and the 500 reply stands.
                Deposit remoteDeposit = controlador.depositarCheques(deposit, tokenIc);
                String remoteDepositId = remoteDeposit.getDepositId();

                if (db.setDepositTransmission(deposit, remoteDepositId) == 1) {
                    validateDepositBeforeTransmission(remoteDeposit);
                    // The upload is queued with the local deposit, the server's deposit, the token
                    // and the base URL, so it can go on after this method returns.
                    DepositUploader.getInstance(db)
                            .queueDeposit(DepositUploader.What.TRANSMIT,
                                          new DepositUploadData(deposit, remoteDeposit, tokenIc, serverUrl));
                    response.code(202);
                    rm = new ResponseMessage(202, null, ResponseDataTypeEnum.DEPOSIT, remoteDeposit, null);
                } else {
                    ServerHandler.Log_d(TAG(), "Falha ao atualizar estado do deposito em transmissao");
                }
            } catch (ApiException e) {
                ServerHandler.Log_e(TAG(), "DepositsController :: transmitDeposit() Error: " + e.getMessage());
                // A 401 gets a fixed message. Any other positive code is used for both status and
                // body with the server's response body. A zero or negative code gives 500 with the
                // exception message.
                if (e.getCode() == 401) {
                    response.code(401);
                    rm = new ResponseMessage(401, "Acesso não autorizado.", ResponseDataTypeEnum.NONE, null, null);
                }
                else {
                    if (e.getCode() > 0) {
                        response.code(e.getCode());
                        rm = new ResponseMessage(e.getCode(), e.getResponseBody(), ResponseDataTypeEnum.NONE, null, null);
                    }
                    else {
                        response.code(500);
                        rm = new ResponseMessage(500, e.getMessage(), ResponseDataTypeEnum.NONE, null, null);
                    }
                }
            }
        }

        ServerHandler.getInstance().setBusy(false, "transmitDeposit()");
        return rm.encodeResult();
    }

    /**
     * A non-static inner class holding the five values that JsonUtils.encodeResult takes, so a
     * method can choose its reply on one path and encode it once at the end.
     */
    private class ResponseMessage {
        private int code;
        private String message;
        private ResponseDataTypeEnum dataType;
        private Object data;
        private Object dataArray;

        public ResponseMessage(int _code, String _message, ResponseDataTypeEnum _dataType, Object _data, Object _dataArray) {
            code = _code;
            message = _message;
            dataType = _dataType;
            data = _data;
            dataArray = _dataArray;
        }

        /**
         * Passes the five fields unchanged to JsonUtils.encodeResult, so the JSON body carries
         * this object's code even when the HTTP status set elsewhere differs.
         */
        private JSONObject encodeResult() throws IOException, JSONException {
            return JsonUtils.getInstance().encodeResult(code, message, this.dataType, this.data, this.dataArray);
        }

        /**
         * Replaces all five fields at once, with the same meaning as the constructor arguments.
         */
        private void setData(int _code, String _message, ResponseDataTypeEnum _dataType, Object _data, Object _dataArray) {
            code = _code;
            message = _message;
            dataType = _dataType;
            data = _data;
            dataArray = _dataArray;
        }

        @Override
        public String toString() {
            return  "ResponseMessage {" +
                    "\tcode = " + code  + "\n" +
                    "\tmessage = " + ((message == null) ? "null" : message) + "\n" +
                    "\tdataType = " + ((dataType == null) ? "null" : dataType.toString()) + "\n" +
                    "\tdata = " + ((data == null) ? "null" : data.toString()) + "\n" +
                    "\tdataArray = " + ((dataArray == null) ? "null" : dataArray.toString()) + "\n" +
                    "}";
        }
    }
}
