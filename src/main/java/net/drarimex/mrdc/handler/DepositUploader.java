/*
 * Uploads a deposit's check images to a server from one background looper thread, cutting each
 * image into parts that are sent concurrently. Callers get the singleton with getInstance, and
 * queueDeposit posts a message that the looper hands to uploadDeposit. That method runs a first
 * transmission or a resend, then up to six server-state checks that may trigger more resends. Both
 * paths decrypt each image, read it into memory, slice it by the byte ranges in its image URLs,
 * submit one pool task per range, then wait on every task and count failures. The static
 * depositCache is reset per run and tracks queued versus sent parts.
 */
package net.drarimex.mrdc.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.core.util.Pools;

import io.swagger.client.ApiException;
import io.swagger.client.api.DefaultApi;
import io.swagger.client.model.Check;
import io.swagger.client.model.Deposit;
import io.swagger.client.model.Image;
import io.swagger.client.model.ImageUrl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.controller.ControllersUtil;
import net.drarimex.mrdc.handler.database.SdkmrdcDB;
import net.drarimex.mrdc.handler.server.ServerHandler;

/**
 * !!! Padrão utilizado pode nunca ser desalocado da memória !!!
 * Utilizado para transmitir o depósito e suas imagens para o servidor IC assincronamente.
 */
public class DepositUploader extends HandlerThread {
    
    /**
     * Static and public, so it is shared by every run and readable from outside. totalParts is
     * only bumped on the looper thread before a task is submitted, while sentParts is bumped by
     * pool threads inside synchronized(depositCache), so comparing the two shows progress of the
     * current run.
     */
    public static DepositCache            depositCache = new DepositCache();  //cache de dados e informações do depósito sendo transmitido
    public static class DepositCache {
        public String accountId = "";   //aCount Id/Ic
        public String depositId = "";   //deposit id/ic
        public String barcode = "";     //barcode/Ic
        /**
         * Counts every part submitted, including ones that later fail, so sentParts never exceeds
         * it and equals it only when all parts of the run succeed.
         */
        public int    totalParts = 0;   //quantidade total de partes das imagens
        public int    sentParts  = 0;   //quantidade de partes já enviadas
    }
    
    /**
     * Message codes carried in Message.what; getValue gives the code sent and valueOf(int) maps it
     * back on the looper thread.
     */
    public enum What {
        WHAT(0),
        TRANSMIT(1),
        RESEND(2);

        private final int value;

        What(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Overloads the enum's built-in valueOf(String). Any code other than 1 or 2, e.g. 7, maps
         * to WHAT, which uploadDeposit rejects with an error log.
         */
        public static What valueOf(int v) {
            switch (v) {
                case 1:
                    return TRANSMIT;
                case 2:
                    return RESEND;
                default:
                    return WHAT;
            }
        }
    }
    
    /**
     * Rebuilt on each call from the SDK version and class name; also used as the looper thread's
     * name.
     */
    private static String       TAG() {return "SDKmRDC|"+SDKVersion.getVersion()+"|"+DepositUploader.class.getName();}
    private static DepositUploader    _instance = null;                     //não permitir que a instância seja desalocada
    /**
     * Static but set by the constructor; destroyInstance reads it back after the instance exists.
     */
    private static int                _cores = 0;                           //quantidade de cores disponiveis para processamentos
    
    private Handler                   _handler = null;                      //handler para filas de transmissão
    private SdkmrdcDB                _db = null;                           //banco de dados (para ler os CompletePath das imagens a serem transmitidas)
    private Pools.SynchronizedPool<DefaultApi> icPool = null;               //pool de conexões com o gateway para transmissão de dados
    private ExecutorService           _es = null;                           //thread pool para executar multiplas threads ao mesmo tempo
    
    //métodos
    private DepositUploader(SdkmrdcDB db) {
        super(TAG());
        
        _db = db;

        ServerHandler.getInstance().setBusy(true, "DepositUploader()");
        
        //obter quantidade de núcleos
        _cores = Runtime.getRuntime().availableProcessors();
        ServerHandler.Log_i(TAG(), "DepositUploader :: availableProcessors: "+_cores);

        //criar thread pool para distribuir a tarefa de transmissão em múltiplas threads
        ServerHandler.Log_d(TAG(), "DepositUploader :: creating thread pool...");
        // Daemon threads do not keep the process's JVM alive once only they remain.
        ThreadFactory factory = new ThreadFactory() {
            public Thread newThread(Runnable r){Thread t = new Thread(r); t.setDaemon(true); return t;}
        };
        // At most one upload per core runs at once, e.g. 4 cores and 10 parts means 4 in flight
        // and 6 waiting in the pool's queue.
        _es = Executors.newFixedThreadPool(_cores, factory);

        //criar pool para conexões com o gateway para transmissão de dados
        ServerHandler.Log_d(TAG(), "DepositUploader :: creating IC connection pool...");
        icPool = new Pools.SynchronizedPool<DefaultApi>(_cores);
        
        //inicializar thread de transmissão ANTES de instanciar o handler!
        ServerHandler.Log_d(TAG(), "DepositUploader :: starting...");
        // HandlerThread.getLooper returns null while the thread is not alive and otherwise blocks
        // until the looper is prepared, so the Handler below needs start() to come first.
        this.start();
        
        ServerHandler.getInstance().setBusy(false, "DepositUploader()");

        ServerHandler.Log_d(TAG(), "DepositUploader :: new Handler");
        // The callback runs on this thread, one message at a time in posting order, so two
        // deposits never upload concurrently; only the parts of one deposit do.
        _handler = new Handler(this.getLooper(), new Handler.Callback() {
            public boolean handleMessage(Message msg)
            {
                ServerHandler.getInstance().setBusy(true, "DepositUploader :: Handler()");
                // msg.obj must be a DepositUploadData, as queueDeposit puts there; any other
                // object fails the cast on the looper thread.
                boolean result = uploadDeposit(What.valueOf(msg.what), (DepositUploadData)msg.obj);
                ServerHandler.getInstance().setBusy(false, "DepositUploader :: Handler()");
                return result;
            }
        });
    }

    /**
     * Synchronized so concurrent first calls cannot start two threads and pools. The db argument
     * is used only by the call that creates the instance; later calls ignore it.
     */
    public static synchronized DepositUploader getInstance(SdkmrdcDB _db) {
        if (_instance == null) {ServerHandler.Log_d(TAG(), "new DepositUploader"); _instance = new DepositUploader(_db);}
        return _instance;
    }
    
    public void queueDeposit(What what, DepositUploadData depositUploadData) {
        ServerHandler.getInstance().setBusy(true, "DepositUploader :: queueDeposit()");
        // The message is queued before the log line reads the deposit id, so a null
        // depositUploadData would throw after the message was already posted.
        _handler.obtainMessage(what.getValue(),depositUploadData).sendToTarget();
        ServerHandler.Log_v(TAG(), "Deposito ID "+depositUploadData.getExternDeposit().getDepositId()+" encaminhando para transmissao...");
        ServerHandler.getInstance().setBusy(false, "DepositUploader :: queueDeposit()");
    }

    @SuppressWarnings("Duplicates")
    private boolean uploadDeposit(What what, DepositUploadData depositUploadData) {
        ServerHandler.getInstance().setBusy(true, "DepositUploader :: uploadDeposit()");
        ServerHandler.Log_w(TAG(), "uploadDeposit|begin");
        
        boolean fRet = false;
        switch (what) {
            case WHAT:
                ServerHandler.Log_e(TAG(), "tipo de requisicao invalido!");
                ServerHandler.getInstance().setBusy(false, "DepositUploader :: uploadDeposit()");
                // Returning true tells the Handler the message was consumed, so nothing else
                // processes the invalid code.
                return true;
            case TRANSMIT:
                fRet = transmitDeposit(depositUploadData);
                // Runs only while fRet is false and at most six times. E.g. transmit fails, the
                // first check finds the server state ERROR and the resend succeeds: fRet turns
                // true and the loop stops after one pass.
                for(int i=6; !fRet && i>0; --i)
                    fRet = callResendDeposit(depositUploadData);
                break;
            case RESEND:
                fRet = resendDeposit(depositUploadData);
                for(int i=6; !fRet && i>0; --i)
                    fRet = callResendDeposit(depositUploadData);
                break;
        }
        ServerHandler.Log_w(TAG(), "uploadDeposit|done");
        ServerHandler.getInstance().setBusy(false, "DepositUploader :: uploadDeposit()");
        // Returns true whatever fRet ended as, so every message counts as handled and an upload
        // that still failed after the retries is visible only in the logs.
        return true;
    }

    /**
     * Asks the server for the deposit's state and resends from the server's own copy only when
     * that state is ERROR; returns true when the server reports TRANSMITED or the resend succeeds.
     */
    private boolean callResendDeposit(DepositUploadData depositUploadData) {
        ServerHandler.getInstance().setBusy(true, "DepositUploader :: callResendDeposit()");
        ServerHandler.Log_w(TAG(), "callResendDeposit|begin");
        
        boolean fRet = true;
        try {
            // A fresh client pointed at this request's base URL, used only for the state query.
            DefaultApi apiInstance = ControllersUtil.newDefaultApi(depositUploadData.getBaseUrl());
            String authorization = depositUploadData.getToken();
            Deposit depositoEnviado = apiInstance.buscarDepositoPorStatusEnvio(depositUploadData.getInternDeposit().getAccountId(), depositUploadData.getExternDeposit().getDepositId(), authorization);
            // somente depósitos com erro são re-enviados
            boolean reEnviar = true;
            // Order matters: default sets reEnviar false and falls through into the ERROR case, so
            // unlisted states yield false with no resend. ERROR keeps reEnviar true with fRet
            // false, and TRANSMITED ends with true. A deposit in any other state therefore uses up
            // one of the six retries without sending anything.
            switch (depositoEnviado.getState()) {
                default:    reEnviar = false;
                case ERROR: fRet = false; break;
                case TRANSMITED: reEnviar = false; fRet = true; break;
            }

            ServerHandler.Log_i(TAG(), "Deposit state: " + depositoEnviado.getState().toString());

            // The server deposit is passed as both extern and intern data, so the resend walks the
            // server's check and image states and stored local file paths, not the caller's copy.
            if (reEnviar) fRet = resendDeposit(new DepositUploadData(depositoEnviado,depositoEnviado,authorization, depositUploadData.getBaseUrl()));

        } catch (ApiException e) {
            ServerHandler.Log_e(TAG(), "DepositUploader :: callResendDeposit() Error: " + e.getMessage());
            // Any API failure of the state query counts as a failed attempt; exceptions of other
            // types are not caught here.
            fRet = false;
        }

        ServerHandler.Log_w(TAG(), "callResendDeposit|done");
        ServerHandler.getInstance().setBusy(false, "DepositUploader :: callResendDeposit()");
        return fRet;
    }

    /**
     * Resends only the parts of images whose state is NONE or TRANSMITING, on checks in state
     * CAPTURED, that still have a local file path; anything else is skipped without counting an
     * error.
     */
    private boolean resendDeposit(DepositUploadData depositUploadData) {
        ServerHandler.getInstance().setBusy(true, "DepositUploader :: resendDeposit()");
        ServerHandler.Log_w(TAG(), "resendDeposit|begin");

        Deposit depositoEnviado = depositUploadData.getExternDeposit();
        Deposit depositoNovo = depositUploadData.getInternDeposit();

        //montar cache de dados
        depositCache.accountId      = depositoEnviado.getAccountId();
        depositCache.depositId      = depositoEnviado.getDepositId();
        depositCache.barcode        = depositoEnviado.getBarcode();
        // Counters restart at zero on each run, so progress reflects this transmission alone.
        depositCache.totalParts     = 0;
        depositCache.sentParts      = 0;

        ServerHandler.Log_i(TAG(), "resendDeposit depositIdExt["+depositoEnviado.getDepositId()+"] depositId["+depositoNovo.getDepositId()+"]");

        // iterate over all checks, images and image parts and transmit them
        List<Future<String>> uploads = new ArrayList<Future<String>>();
        int txErr = 0;
        String depositId = depositoNovo.getDepositId();
        // Counts all checks, including skipped ones, so a log like cheque[2/5] gives the position
        // among every check of the deposit.
        int numChecks = depositoNovo.getChecks().size();
        int checkNumber = 0; // for tracking progress
        for(Check chkEnviado : depositoNovo.getChecks()) {
            ++checkNumber;
            boolean reEnviar = false;
            switch (chkEnviado.getState()) {
                case CAPTURED: reEnviar = true; break;
                default: reEnviar = false; break;
            }

            ServerHandler.Log_i(TAG(), "Re-send check state: " + chkEnviado.getState().toString());

            if (reEnviar) {
                String checkId = chkEnviado.getCheckId();

                int imageNumber = 0; // for tracking progress

                for (Image image : chkEnviado.getImages()) {
                    ++imageNumber;
                    boolean reSendImage = false;
                    switch (image.getState()) {
                        case TRANSMITING:
                        case NONE: reSendImage = true; break;
                        default: reSendImage = false;
                    }

                    ServerHandler.Log_i(TAG(), "Resend image state: " + image.getState().toString());
                    // Images already past these states are skipped silently and do not affect the
                    // result.
                    if(!reSendImage) continue;

                    String imageId = image.getImageId();
                    // Images with no local file path are skipped without counting an error.
                    if (image.getLocalFilePath() != null) {
                        List <Integer> listaImagens = new ArrayList<>();
                        if (image.getImageUrls() != null)
                        for (ImageUrl urls : image.getImageUrls().getUrls()) {
                            // Takes the last path segment of each URL as an integer, e.g. a URL
                            // ending in /3 gives 3; only the number of entries is used, as the
                            // image count in progress logs.
                            String[] nomeEPath = urls.getUrl().split("/");
                            listaImagens.add(Integer.valueOf(nomeEPath[nomeEPath.length - 1]));
                        }
                        // montar caminho para o arquivo
                        String imagePath = image.getLocalFilePath();
                        try {
                            // decodificar imagem
                            File decoded = null;
                            int numPartes = listaImagens.size();
                            // Writes the decrypted image as <imageId>.png; a null result skips the
                            // image without counting an error.
                            decoded = EncrypterUtil.decryptImage(imagePath, image.getImageId() + ".png");
                            if (decoded != null) {
                                // The whole decrypted image is held in memory and shared read-only
                                // by every part task of this image.
                                byte[] fileBytes = convertFileToByteArray(decoded);

                                // iterate over image parts and send them
                                if (image.getImageUrls() != null) {
                                    int numParts = image.getImageUrls().getUrls().size();
                                    for (ImageUrl imageUrl : image.getImageUrls().getUrls()) {
                                        // criar task para upload
                                        ++depositCache.totalParts;
                                        // Loop values are copied into finals so the anonymous
                                        // Callable can capture them.
                                        final int     checkNum = checkNumber;
                                        final int     checkCount = numChecks;
                                        final int     imageNum = imageNumber;
                                        final int     imageCount = numPartes;
                                        final int     partCount = numParts;
                                        final byte[]  imageBytes = fileBytes;
                                        final File    baseFile = decoded;

                                        // Each task builds its own DefaultApi and sets its base
                                        // path, so concurrent parts share no client state.
                                        uploads.add( _es.submit(new Callable<String>() { public String call() throws Exception {
                                            ServerHandler.Log_v(TAG(), "DepositUploader :: resendDeposit() :: Criando nova conexao com IC");
                                            DefaultApi api = new DefaultApi();

                                            String imgId = "";
                                            String chunkId = "";
                                            File imgFile = null;
                                            try {
                                                // The part is the range from offset up to offset
                                                // plus size, e.g. offset 4096 and size 4096 copies
                                                // bytes 4096 to 8191; copyOfRange pads with zeros
                                                // when that end passes the image's length and throws
                                                // when the offset does.
                                                ServerHandler.Log_d(TAG(), "Re-transmitindo cheque["+checkNum+"/"+checkCount+"] imagem["+imageNum+"/"+imageCount+"] parte["+imageUrl.getSequence()+"/"+partCount+"]");
                                                // configurar parametros para upload
                                                byte[] chunk = Arrays.copyOfRange(imageBytes, imageUrl.getOffSet().intValue(), imageUrl.getOffSet().intValue() + imageUrl.getSize().intValue());
                                                // The part file sits beside the decrypted image with
                                                // a three-digit sequence suffix, e.g. sequence 7 of
                                                // abc.png becomes abc.png.007.
                                                imgFile = new File(baseFile.getParent(), String.format("%s.%03d", baseFile.getName(),imageUrl.getSequence()));
                                                try (FileOutputStream out = new FileOutputStream(imgFile)) {
                                                    out.write(chunk);
                                                }

                                                // transmitir parte da imagem p/ o servidor
                                                chunkId = imageUrl.getSequence().toString();
                                                imgId = imageId;
                                                ServerHandler.Log_v(TAG(), "DepositUploader :: resendDeposit() :: Part number: "+chunkId+", baseURL = " + depositUploadData.getBaseUrl());
                                                api.getApiClient().setBasePath(depositUploadData.getBaseUrl());
                                                // Parts go under the extern deposit's id and the
                                                // check's id, with the image id and sequence naming
                                                // the part.
                                                api.enviarImagens(depositoEnviado.getDepositId(), chkEnviado.getCheckId(), imageId,
                                                        imageUrl.getSequence().toString(), imgFile,
                                                        depositUploadData.getToken());

                                                //Report progress
                                                synchronized (depositCache) { ++depositCache.sentParts; }

                                            } catch (Exception e) {
                                                if (e.getMessage() != null && e.getMessage().length() > 1)
                                                    ServerHandler.Log_e(TAG(), "Error while re-uploading part #" + chunkId + " of image #" + imgId + ": " + e.getMessage());
                                                // Rethrown so the Future completes exceptionally and
                                                // the wait loop below counts the part as an error.
                                                throw e;
                                            } finally {
                                                // no plain part of the cheque image stays on disk
                                                if (imgFile != null) imgFile.delete();
                                            }

                                            ServerHandler.getInstance().setBusy(false, "DepositUploader :: resendDeposit()");
                                            // Identifies the part as
                                            // depositId/checkId/imageId/sequence.
                                            return depositoEnviado.getDepositId()+"/"+chkEnviado.getCheckId()+"/"+imageId+"/"+imageUrl.getSequence().toString();
                                        } }) );
                                    }
                                }

                                //apagar arquivo de imagem original para não acumular lixo a toa.
                                decoded.delete();
                            }
                        } catch (Exception e) {
                            // A failure while preparing one image counts one error; the loop goes
                            // on with the next image.
                            if (e.getMessage() != null && e.getMessage().length() > 1)
                                ServerHandler.Log_e(TAG(), e.getMessage());
                            ++txErr;
                        }
                    }
                }
            }
        }

        //Aguardar a transmissão ser concluída.
        ServerHandler.Log_v(TAG(), "sincronizando ["+uploads.size()+"] tasks de upload");
        int txOK = 0;
        // Waits on each future in submission order, blocking the looper thread until every part
        // has finished or failed.
        for(Future<String> f : uploads) {
            String fRet = new String();
            try {
                fRet = f.get();
                String [] part = fRet.split("/");
                // Keeps only the last segment, the part sequence, as a label.
                fRet = "parte #"+part[part.length - 1];
                // Counts the tasks whose part reached the server
                ++txOK;
            } catch (Exception e) {
                if (e.getMessage() != null && e.getMessage().length() > 1)
                    ServerHandler.Log_e(TAG(), e.getMessage());
                ++txErr;
            }
        }
        ServerHandler.Log_i(TAG(), "tasks de upload sincronizadas: ok["+txOK+"] err["+txErr+"]");

        ServerHandler.getInstance().setBusy(false, "DepositUploader :: resendDeposit()");
        // True only when no image failed to prepare and every part task succeeded; with no parts
        // to send and no errors it is true.
        return txErr == 0;
    }
    
    @SuppressWarnings("Duplicates")
    private boolean transmitDeposit(DepositUploadData depositUploadData) {
        ServerHandler.getInstance().setBusy(true, "DepositUploader :: transmitDeposit()");
        
        Deposit depositoEnviado = depositUploadData.getExternDeposit();
        Deposit depositoNovo = depositUploadData.getInternDeposit();
        
        //montar cache de dados
        depositCache.accountId      = depositoEnviado.getAccountId();
        depositCache.depositId      = depositoEnviado.getDepositId();
        depositCache.barcode        = depositoEnviado.getBarcode();
        depositCache.totalParts     = 0;
        depositCache.sentParts      = 0;

        ServerHandler.Log_i(TAG(), "transmitDeposit depositIdExt["+depositoEnviado.getDepositId()+"] depositId["+depositoNovo.getDepositId()+"]");
        
        List<Future<String>> uploads = new ArrayList<Future<String>>();
        int txErr = 0;
        try {
            // iterate over all checks, images and image parts and transmit them
            if(depositoEnviado.getChecks() != null) {
                // The count comes from the intern deposit, while the loop walks the extern one;
                // the two lists are expected to line up by index.
                int numChecks = depositoNovo.getChecks().size();
                int checkNumber = 0; // for tracking progress
                for(Check chkEnviado : depositoEnviado.getChecks()) {
                    // Post-increment makes checkNumber 1-based for the progress logs; an intern
                    // list shorter than the extern one throws and stops the submission loop.
                    Check chkNovo = depositoNovo.getChecks().get(checkNumber++);
                    
                    //Buscar a lista de todos os caminhos para os arquivos compostos de imagens para comparação (imageId x path)
                    List <String> paths = _db.getImagesFilePath(chkNovo);

                    int imageNumber = 0; // for tracking progress

                    for (Image image : chkEnviado.getImages()) {
                        String imageId = image.getImageId();
                        // Paths are matched to images by position; fewer paths than images throws,
                        // which ends the submission loop.
                        String imagePath = paths.get(imageNumber++);
                        // The number of stored paths serves as the image count in progress logs.
                        int numPartes = paths.size();
                        
                        // Unlike resendDeposit, a null result is not checked here; it throws when
                        // read below and is caught by the outer catch.
                        File decoded = EncrypterUtil.decryptImage(imagePath, image.getImageId()+".png");
                        byte[] fileBytes = convertFileToByteArray(decoded);
                        
                        // iterate over image parts and send them
                        if (image.getImageUrls() != null) {
                            int numParts = image.getImageUrls().getUrls().size();
                            for (ImageUrl imageUrl : image.getImageUrls().getUrls()) {
                                ++depositCache.totalParts;
                                final int     checkNum = checkNumber;
                                final int     checkCount = numChecks;
                                final int     imageNum = imageNumber;
                                final int     imageCount = numPartes;
                                final int     partCount = numParts;
                                final byte[]  imageBytes = fileBytes;
                                final File    baseFile = decoded;
                                
                                // criar task para upload
                                uploads.add( _es.submit(new Callable<String>() { public String call() throws Exception {
                                    ServerHandler.Log_v(TAG(), "Criando nova conexao com IC");
                                    DefaultApi api = new DefaultApi();

                                    String imgId = "";
                                    String chunkId = "";
                                    File imgFile = null;
                                    try {
                                        ServerHandler.Log_d(TAG(), "Transmitindo cheque["+checkNum+"/"+checkCount+"] imagem["+imageNum+"/"+imageCount+"] parte["+imageUrl.getSequence()+"/"+partCount+"]");
                                        // configurar parametros para upload
                                        byte[] chunk = Arrays.copyOfRange(imageBytes, imageUrl.getOffSet().intValue(), imageUrl.getOffSet().intValue() + imageUrl.getSize().intValue());
                                        imgFile = new File(baseFile.getParent(), String.format("%s.%03d", baseFile.getName(),imageUrl.getSequence()));
                                        try (FileOutputStream out = new FileOutputStream(imgFile)) {
                                            out.write(chunk);
                                        }

                                        // transmitir parte da imagem p/ o servidor
                                        chunkId = imageUrl.getSequence().toString();
                                        imgId = imageId;
                                        ServerHandler.Log_v(TAG(), "DepositUploader :: transmitDeposit() :: Part number: "+chunkId+", baseURL = " + depositUploadData.getBaseUrl());
                                        api.getApiClient().setBasePath(depositUploadData.getBaseUrl());
                                        api.enviarImagens(depositoEnviado.getDepositId(), chkEnviado.getCheckId(), imageId,
                                                imageUrl.getSequence().toString(), imgFile,
                                                depositUploadData.getToken());

                                        //Report progress
                                        synchronized (depositCache) { ++depositCache.sentParts; }

                                    } catch (Exception e) {
                                        if (e.getMessage() != null && e.getMessage().length() > 1)
                                            ServerHandler.Log_e(TAG(), "Error while uploading part #" + chunkId + " of image #" + imgId + ": " + e.getMessage());
                                        throw e;
                                    } finally {
                                        // no plain part of the cheque image stays on disk
                                        if (imgFile != null) imgFile.delete();
                                    }

                                    // Same identifier shape as the resend path:
                                    // depositId/checkId/imageId/sequence.
                                    return depositoEnviado.getDepositId()+"/"+chkEnviado.getCheckId()+"/"+image.getImageId()+"/"+imageUrl.getSequence().toString();
                                } }) );
                            }
                        }

                        //apagar arquivo de imagem original para não acumular lixo a toa.
                        decoded.delete();
                    }
                }
            }
        } catch (Exception e) {
            // One try wraps the whole submission loop, so the first preparation failure stops all
            // remaining checks and images and counts as one error; tasks already submitted are
            // still awaited below.
            if (e.getMessage() != null && e.getMessage().length() > 1) 
                ServerHandler.Log_e(TAG(), e.getMessage());
            ++txErr;
        }

        ServerHandler.Log_v(TAG(), "sincronizando ["+uploads.size()+"] tasks de upload");
        int txOK = 0;
        for(Future<String> f : uploads) {
            String fRet = new String();
            try {
                fRet = f.get();
                String [] part = fRet.split("/");
                fRet = "parte #"+part[part.length - 1];
                // Counts the tasks whose part reached the server
                ++txOK;
            } catch (Exception e) {
                if (e.getMessage() != null && e.getMessage().length() > 1) 
                    ServerHandler.Log_e(TAG(), e.getMessage());
                ++txErr;
            }
        }
        ServerHandler.Log_i(TAG(), "tasks de upload sincronizadas: ok["+txOK+"] err["+txErr+"]");

        ServerHandler.getInstance().setBusy(false, "DepositUploader :: transmitDeposit()");
        return txErr == 0;
    }

    private byte[] convertFileToByteArray(File f){          
        // The buffer is sized from the file length cast to int and filled by one read. If opening
        // or reading throws, the stack trace is printed and the buffer is returned as it stands,
        // zero-filled where nothing was read.
        byte[] byteArray = new byte[(int)f.length()]; 
        try (FileInputStream inputStream = new FileInputStream(f)) { 
            inputStream.read(byteArray); 
        }  catch(Exception e) {
            e.printStackTrace(); 
        }
        
        return byteArray; 
    }

    /**
     * Stops the looper and thread pool and drops the singleton so the next getInstance builds a
     * new thread and pool.
     */
    public static synchronized void destroyInstance() {
        if(_instance == null) return;
        ServerHandler.Log_v(TAG(), "destroy DepositUploader HandlerThread");
        // Looper quit discards messages not yet handled; a message already running finishes.
        _instance.quit();

        ServerHandler.Log_v(TAG(), "destroy DepositUploader ExecutorService");
        // Tasks already submitted still run, but no new ones are accepted; this call does not wait
        // for them.
        _instance._es.shutdown();

        ServerHandler.Log_v(TAG(), "destroy DepositUploader IC Pool");
        for(int i=0; i<_cores; ++i) {
            _instance.icPool.acquire();
        }
        ServerHandler.Log_v(TAG(), "destroy DepositUploader _instance=null");
        // Cleared last, so a later getInstance creates a fresh instance with its own thread and
        // pool.
        _instance = null;
    }
    
}
