package com.altetra.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Classe com metodos uteis para download dos dados
 */
public class DownloadManager {

    /**
     * User-agent para se conectar como IPhone
     */
    public static final String HTTP_USER_AGENT = "Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16";

    // inputStream usada para guarda os dados
    private InputStream inputStream;

    // url para a aplicacao
    private String urlString;

    /**
     * @param urlString
     * @throws IOException
     */
    public DownloadManager(String urlString) throws IOException {
        this.urlString = urlString;
        // The connection is opened in the constructor, so a failure surfaces here as IOException.
        load();
    }

    /**
     * Carrega os dados
     * 
     * @throws IOException
     */
    private void load() throws IOException {

        URL url = new URL(urlString);
        URLConnection conn = url.openConnection();

        // Previne o uso de cache
        conn.setDefaultUseCaches(false);
        // Organiza a capa de saida
        conn.setDoOutput(true);
        // Define o tempo de esgotamento
        conn.setReadTimeout(30000);
        // Define o User-Agent
        conn.setRequestProperty("User-Agent", HTTP_USER_AGENT);
        // efetua a conexao
        conn.connect();
        // recebe o retorno
        inputStream = conn.getInputStream();

    }

    /**
     * @return InputStream
     */
    public InputStream getInputStream() {
        return this.inputStream;
    }

    /**
     * @param charset
     * @return String
     */
    public String getStrXml(String charset) {
        // Reads the stream to its end, so a second call returns "". Null or empty charset uses the
        // platform default. On IOException null is returned; the stream is not closed here.
        BufferedInputStream bis = new BufferedInputStream(inputStream);
        String result = "";
        ByteArrayBuffer baf = new ByteArrayBuffer(50);

        int current;
        try {
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }
            /* Converts the Byte array to String. */
            if (charset != null && !"".equals(charset))
                result = new String(baf.toByteArray(), charset);
            else
                result = new String(baf.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

}
