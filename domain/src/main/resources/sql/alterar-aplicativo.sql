UPDATE PCAPLICATIVO
SET VERSAO = :versao, APLICATIVO = :aplicativo, CODHASH = :codhash, HASHCODIGO = :hashcodigo
WHERE NOME = :nome
