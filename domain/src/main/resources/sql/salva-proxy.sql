MERGE INTO proxy USING SYSIBM.SYSDUMMY1 ON 1 = 1
WHEN MATCHED THEN
	UPDATE SET proxy_servidor = :servidor, proxy_porta = :porta, proxy_usuario = :usuario, proxy_senha = :senha
WHEN NOT MATCHED THEN
	INSERT (proxy_servidor, proxy_porta, proxy_usuario, proxy_senha) VALUES (:servidor, :porta, :usuario, :senha)
