CREATE TABLE banco (
	dbtype VARCHAR(10) NOT NULL,
	host VARCHAR(255),
	porta VARCHAR(10),
	servico VARCHAR(255),
	username VARCHAR(255),
	password VARCHAR(255),
	identificacao_conexao VARCHAR(1000),
	tipo_servico VARCHAR(20)
);

CREATE TABLE proxy (
	proxy_servidor VARCHAR(255),
	proxy_porta VARCHAR(10),
	proxy_usuario VARCHAR(255),
	proxy_senha VARCHAR(255)
);
