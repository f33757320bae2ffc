INSERT INTO banco (dbtype, host, porta, servico, username, password, identificacao_conexao, tipo_servico)
VALUES (:dbtype, :host, :porta, :servico, :username, :password, :identificacaoConexao, :tipo_servico)
