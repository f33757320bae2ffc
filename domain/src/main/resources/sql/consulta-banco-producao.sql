SELECT host, porta, servico, username, password, identificacao_conexao, tipo_servico
FROM banco
WHERE dbtype = 'PROD'
