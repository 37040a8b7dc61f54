/*
 * Checks a 30-digit CMC-7 string against three mod-10 check digits, cuts the bank code (first
 * three digits) and agency code (next four) from it, and asks a remote agency-lookup API for the
 * bank and agency names. getCAF(cmc7) chains validation, extraction and lookup. The lookup first
 * probes the host and port parsed from ConfigUtil.getICBasepath() with a raw TCP connect, and
 * calls the API only when that succeeds. Empty codes, an offline host and API errors are all
 * folded into a CafResult holding a return code and one of the messages below instead of being
 * thrown. validateCMC7ratio scores partial check-digit matches.
 */
package net.drarimex.mrdc.controller;

import io.swagger.client.ApiException;
import io.swagger.client.ApiResponse;
import io.swagger.client.model.Agencia;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.handler.ConfigUtil;
import net.drarimex.mrdc.handler.server.ServerHandler;

public class ValidaCafController {

    /**
     * Messages stored in CafResult: CODE_OK goes with return code 200, the ERROR_* messages with
     * the matching HTTP status, and ERROR with any other code, including 0.
     */
    public static final String CODE_OK = "Dados Localizados";
    public static final String ERROR = "Dados Incorretos";
    public static final String ERROR_404 = "Banco ou Ag\u00eancia n\u00e3o encontrados";
    public static final String ERROR_401 = "Acesso n\u00e3o Autorizado";
    public static final String ERROR_403 = "Forbidden";
    public static final String ERROR_500 = "Erro interno do Servidor";
    public static final String CAF_SUCCESS = "success";
    public static final String CAF_FAIL = "fail";

    /**
     * Log tag rebuilt on every call from the SDK version and this class's name.
     */
    private static String TAG(){ return "SDKmRDC|" + SDKVersion.getVersion() + "|" + ValidaCafController.class.getName(); }

    /**
     * Clean special characters from informed CMC-7, returning a numeric string only;
     *
     * @param cmc7 CMC7 to be cleaned
     * @return Numeric string only
     */
    public static String clearCMC7(String cmc7){
        // Strips every non-digit, so a CMC-7 read with separators or spaces becomes the plain
        // digit string that validateCMC7 and the number getters require.
        return cmc7.replaceAll("\\D","").trim();
    }

    /**
     * Separate the agency number of this CMC-7
     *
     * @param cmc7 CMC7 to get the agency number
     * @return Agency number
     */
    public static String getAgencyNumberCMC7(String cmc7){
        // Returns "0" for anything that fails validateCMC7, including strings that still hold
        // separators.
        if(!validateCMC7(cmc7)){
            return "0";
        }else{
            // Digits 3 to 6, right after the bank code; a valid CMC-7 starting 1234567 yields
            // agency "4567".
            return cmc7.substring(3,7);
        }
    }

    /**
     * Separate the bank number of this CMC-7
     *
     * @param cmc7 CMC7 to get the bank number
     * @return Bank number
     */
    public static String getBankNumberCMC7(String cmc7){
        if(!validateCMC7(cmc7)){
            return "0";
        }else{
            // First three digits; a valid CMC-7 starting 1234567 yields bank "123".
            return cmc7.substring(0,3);
        }
    }

    /**
     * Get agency and bank informations of this CMc-7 with a special data class
     *
     * @param cmc7 CMC7 to process
     * @return Object with all informations
     */
    public static CafResult getCAF(String cmc7){
        // An invalid CMC-7 gives "0" for both codes, which are non-empty and so still reach the
        // online lookup rather than the empty-code branch.
        String bankNum = getBankNumberCMC7(cmc7);
        String agencyNum = getAgencyNumberCMC7(cmc7);
        return getCAF(bankNum, agencyNum);
    }

    /**
     * Parses a base URL into three slots: [0] Boolean host found, [1] host String, [2] port
     * Integer. Defaults false, null and -1 stay for an empty string, and a parse error clears slot
     * 0, so callers must read slot 0 before trusting the other two.
     */
    private static ArrayList<Object> getUrlData(String urlString){
        ArrayList<Object> data = new ArrayList<Object>();
        String protocolString = "http";
        int port = 80;
        data.add(0, false);
        data.add(1, null);
        data.add(2, -1);
        if(urlString.isEmpty())
            return data;
        protocolString = urlString.substring(0, Math.min(urlString.length(), 5));
        boolean https = protocolString.equals("https");
        try {
            URI url = new URI(urlString);
            data.set(0, (url.getHost() == null) ? false : true);
            data.set(1, url.getHost());
            port = (url.getPort() > 0) ? url.getPort() : (https ? 443 : 80);
            data.set(2, port);
        }catch(Exception e){
            data.set(0, false);
        }
        return data;
    }

    /**
     * Reachability is a plain TCP connect to the configured API host and port within 1.5 seconds;
     * no HTTP request is sent. Any failure, including a null or unparsable base path, yields
     * false.
     */
    private static boolean isConnected(){
        int timeoutMs = 1500;
        try {
            ArrayList<Object> urlParts = getUrlData(ConfigUtil.getICBasepath());
            if( ! (boolean)urlParts.get(0) ) { return false; }
            String host = (String)urlParts.get(1);
            int port = (int)urlParts.get(2);
            Socket sock = new Socket();
            SocketAddress sockaddr = new InetSocketAddress(host, port);
            sock.connect(sockaddr, timeoutMs);
            sock.close();
            return true;
        }catch (Exception e) { return false; }
    }

    /**
     * Mod-10 check digit: from the rightmost digit, weights alternate 2,1,2,...; the decimal
     * digits of each product are summed, and the result is 10 minus sum mod 10, with 10 turned
     * into 0. Example "123": 3*2=6, 2*1=2, 1*2=2, sum 10, digit 0. Every character must be a digit
     * or parseInt throws.
     */
    private static String mod10(String digits) {
        int multi = 2;
        int resultado = 0;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digito = Integer.parseInt(digits.substring(i, i + 1));
            int mod = multi * digito;
            // Summing the product's digits turns 7*2=14 into 1+4=5.
            for (int z = Integer.toString(mod).length() - 1; z >= 0; z--) {
                resultado += (Integer.parseInt(Integer.toString(mod).substring(z, z + 1)));
            }
            if (multi == 2) {
                multi = 1;
            } else {
                multi = 2;
            }
        }
        int modulo10 = (10 - (resultado % 10));
        if (modulo10 == 10) modulo10 = 0;
        return String.valueOf(modulo10);
    }

    /**
     * Validate the CMC7 informed checking its format and digits;
     *
     * @param sCMC7 CMC7 to be validated;
     * @return True or false for the CMC7 situation;
     */
    public static boolean validateCMC7(String sCMC7){
        boolean validCMC7 = false;
        if((sCMC7!=null)&&(!sCMC7.isEmpty())) {
            // Anything not exactly 30 digits, or all zeros, is rejected before any substring is
            // taken, so the fixed offsets below always stay in range.
            Pattern padraoCMC7Error = Pattern.compile("[0]{30}");
            Pattern padraoCMC7Ok = Pattern.compile("\\d{30}");
            Matcher pesquisaError = padraoCMC7Error.matcher(sCMC7);
            Matcher pesquisaOk = padraoCMC7Ok.matcher(sCMC7);
            if (pesquisaError.matches() || !pesquisaOk.matches()) {
                return false;
            } else {
                // Each field is checked against a digit stored elsewhere: digits 0-6 against
                // position 18, digits 8-17 against position 7, digits 19-28 against position 29.
                String primeiraparte = sCMC7.substring(0, 7);
                String segundaparte = sCMC7.substring(8, 18);
                String terceiraparte = sCMC7.substring(19, 29);

                String digito1 = mod10(primeiraparte);
                boolean dg1 = digito1.equals(sCMC7.substring(18, 19));

                String digito2 = mod10(segundaparte);
                boolean dg2 = digito2.equals(sCMC7.substring(7, 8));

                String digito3 = mod10(terceiraparte);
                boolean dg3 = digito3.equals(sCMC7.substring(29, 30));

                // Valid only when all three check digits match; null or empty input stays false.
                if ((dg1 && dg2 && dg3))
                    validCMC7 = true;
            }
        }

        return validCMC7;
    }

    /**
     * Uses the same layout as validateCMC7 but scores the matches: 1.0 for three, 0.6 for two, 0.3
     * for one. It returns 0 for none, and for input that is null, empty, all zeros or not exactly
     * 30 digits.
     */
    public static double validateCMC7ratio(String sCMC7){
        double validRatio = 0.0;
        if((sCMC7!=null)&&(!sCMC7.isEmpty())) {
                Pattern padraoCMC7Error = Pattern.compile("[0]{30}");
                Pattern padraoCMC7Ok = Pattern.compile("\\d{30}");
                Matcher pesquisaError = padraoCMC7Error.matcher(sCMC7);
                Matcher pesquisaOk = padraoCMC7Ok.matcher(sCMC7);
                if (pesquisaError.matches() || !pesquisaOk.matches()) {
                    return 0;
                } else {
                    String primeiraparte = sCMC7.substring(0, 7);
                    String segundaparte = sCMC7.substring(8, 18);
                    String terceiraparte = sCMC7.substring(19, 29);

                    String digito1 = mod10(primeiraparte);
                    boolean dg1 = digito1.equals(sCMC7.substring(18, 19));

                    String digito2 = mod10(segundaparte);
                    boolean dg2 = digito2.equals(sCMC7.substring(7, 8));

                    String digito3 = mod10(terceiraparte);
                    boolean dg3 = digito3.equals(sCMC7.substring(29, 30));

                    if ((dg1 && dg2 && dg3))
                        return 1.0;
                    if( (dg1 && dg2 && !dg3) || (dg1 && !dg2 && dg3) || (!dg1 && dg2 && dg3) )
                        return 0.6;
                    if( (dg1 && !dg2 && !dg3) || (!dg1 && dg2 && !dg3) || (!dg1 && !dg2 && dg3) )
                        return 0.3;
                }
        }

        return validRatio;
    }

    /**
     * Get agency number / name and bank number / name informations of those CMC-7
     *
     * @param bankCode Bank number
     * @param agencyCode Agency number
     * @return Object with all informations
     */
    public static CafResult getCAF(String bankCode, String agencyCode){
        // A null code throws NullPointerException from isEmpty; every other path returns this
        // result.
        CafResult result = new CafResult();
        if(!bankCode.isEmpty() && !agencyCode.isEmpty()) {
            result.setCodBanco(bankCode);
            result.setCodAgencia(agencyCode);
            // The probe runs before every lookup, so an unreachable host costs up to 1.5 seconds
            // and marks the result offline without calling the API.
            if(isConnected()){
                result.setOnline();
                try {
                    // Note the argument order: agency code before bank code, with a token obtained
                    // through ControllersUtil for the same base path.
                    ApiResponse<Agencia> cafResponse = ControllersUtil.newDefaultApi(ConfigUtil.getICBasepath()).validaAgenciaBancoWithHttpInfo(agencyCode, bankCode, ControllersUtil.getToken(ConfigUtil.getICBasepath()));
                    // Only status 200 counts as success; both names are read from the response
                    // body.
                    if(cafResponse.getStatusCode() == 200)
                        result.setSuccess(cafResponse.getData().getBanco().getNome(), cafResponse.getData().getNome());
                     else
                        result.setFail(cafResponse.getStatusCode());
                }catch (ApiException e){
                    // The exception's HTTP code picks the message, e.g. 401 maps to ERROR_401.
                    result.setFail(e.getCode());
                    ServerHandler.Log_e(TAG(), "ValidaCafController :: Error: " + e.getCode() + " " + e.getMessage());
                } catch (Exception e){
                    // Any other failure, such as a null field while reading the response, is
                    // reported as 404 and so shows ERROR_404.
                    result.setFail(404);
                    ServerHandler.Log_e(TAG(), "ValidaCafController :: Error: Could not get the data from CAF!");
                }
            }else{
                result.setOffline();
                ServerHandler.Log_e(TAG(), "ValidaCafController :: Error: The device is not connected to the internet!");
            }
        }else{
            // Empty codes give return code 0 with message ERROR, and offline keeps its default
            // true because setOnline is never reached.
            result.setFail(0);
            ServerHandler.Log_e(TAG(), "ValidaCafController :: Error: Invalid codes for Bank and Agency!");
        }
        return result;
    }

    /**
     * Outcome of one lookup. A fresh instance reads as failed and offline, with codes "0" and
     * return code 0; getCAF then calls setOnline or setOffline and one of setSuccess or setFail.
     */
    public static class CafResult{

        private boolean success = false;
        private boolean offline = true;
        private int codRetorno = 0;
        private String resultMsg = "";
        private String codBanco = "0";
        private String codAgencia = "0";
        private String nomeBanco = "";
        private String nomeAgencia = "";

        public String getCodAgencia() {
            return codAgencia;
        }

        public String getCodBanco() {
            return codBanco;
        }

        public int getCodRetorno() {
            return codRetorno;
        }

        public String getNomeAgencia() {
            return nomeAgencia;
        }

        public String getNomeBanco() {
            return nomeBanco;
        }

        public boolean isOffline() {
            return offline;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setCodAgencia(String codAgencia) {
            this.codAgencia = codAgencia;
        }

        public void setCodBanco(String codBanco) {
            this.codBanco = codBanco;
        }

        /**
         * Clears success and records the code: 404, 401, 403 and 500 get their own message, and
         * every other code, 0 included, gets ERROR. Names are left untouched.
         */
        public void setFail(int code){
            success = false;
            this.codRetorno = code;
            switch (code){
                case 404:
                    this.resultMsg = ERROR_404;
                    break;
                case 401:
                    this.resultMsg = ERROR_401;
                    break;
                case 403:
                    this.resultMsg = ERROR_403;
                    break;
                case 500:
                    this.resultMsg = ERROR_500;
                    break;
                default:
                    this.resultMsg = ERROR;
            }
        }

        /**
         * Offline is reported as failure code 0, i.e. message ERROR.
         */
        public void setOffline(){
            offline = true;
            setFail(0);
        }

        /**
         * Only flips the flag; success and message are set separately.
         */
        public void setOnline(){ offline = false; }

        /**
         * Forces code 200 and CODE_OK and stores the names as given, which may be null.
         */
        public void setSuccess(String nomeBanco, String nomeAgencia){
            this.success = true;
            this.codRetorno = 200;
            this.resultMsg = CODE_OK;
            this.nomeBanco = nomeBanco;
            this.nomeAgencia = nomeAgencia;
        }

    }

}
