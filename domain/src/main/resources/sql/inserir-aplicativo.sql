INSERT INTO PCAPLICATIVO (NOME, VERSAO, APLICATIVO, CODHASH, HASHCODIGO)
VALUES (:nome, :versao, :aplicativo, :codhash, :hashcodigo)
