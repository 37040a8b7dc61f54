/*
 * Requires a non-empty image list in which every image declares a file size other than zero; the
 * first offending case is logged and thrown as IllegalArgumentException.
 */
package net.drarimex.mrdc.controller.validation;

import io.swagger.client.model.Image;

import java.util.List;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.handler.server.ServerHandler;

class ImageValidationRule implements RegistrationRule {

    private static final String TAG = "SDKmRDC|" + SDKVersion.getVersion() + "|" + ImageValidationRule.class.getName();

    @Override
    public void validate(RegistrationData data) {

        List<Image> images = data.getImages();

        if( images == null){
            ServerHandler.Log_e(TAG, "Imagens invalidas");
            throw new IllegalArgumentException("Imagens inválidas!");
        }

        if(images.size() == 0) {
            ServerHandler.Log_e(TAG, "Nao ha imagens capturadas para este cheque");
            throw new IllegalArgumentException("Não há imagens capturadas para este cheque.");
        }

        else
        {
            // Images are checked in list order, so the error names only the first bad image's
            // problem and later images are not looked at.
            for(Image image:images)
            {
                if(image.getFileSize() == null)
                {
                    ServerHandler.Log_e(TAG, "Tamanho da imagem nao informado");
                    throw new IllegalArgumentException("Tamanho da imagem não informado.");
                }

                // Only an int value of exactly zero is rejected here; any other value passes.
                if(image.getFileSize() != null && image.getFileSize().intValue() == 0){
                    ServerHandler.Log_e(TAG, "Tamanho da imagem invalido");
                    throw new IllegalArgumentException("Tamanho da imagem está incorreto.");}
            }
        }


    }
}
