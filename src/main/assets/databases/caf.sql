-- The packaged CAF database (caf.sqlite) is made from this file:
--   sqlite3 caf.sqlite < caf.sql
CREATE TABLE bancos (codigo TEXT PRIMARY KEY, nome TEXT NOT NULL);
CREATE TABLE agencias (codigo TEXT PRIMARY KEY, nome TEXT NOT NULL);
INSERT INTO bancos VALUES ('001', 'Banco do Brasil S.A.');
INSERT INTO bancos VALUES ('033', 'Banco Santander (Brasil) S.A.');
INSERT INTO bancos VALUES ('041', 'Banco do Estado do Rio Grande do Sul S.A.');
INSERT INTO bancos VALUES ('104', 'Caixa Econômica Federal');
INSERT INTO bancos VALUES ('237', 'Banco Bradesco S.A.');
INSERT INTO bancos VALUES ('341', 'Itaú Unibanco S.A.');
INSERT INTO agencias VALUES ('0100', 'Agência Centro');
INSERT INTO agencias VALUES ('0835', 'Agência Moinhos');
INSERT INTO agencias VALUES ('1234', 'Agência Praça da Matriz');
INSERT INTO agencias VALUES ('2020', 'Agência Cidade Baixa');
