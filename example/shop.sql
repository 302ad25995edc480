create table orders(id int primary key comment '订单号', customer varchar(40) comment '客户', memo varchar(200) comment '备注', updated datetime comment '更新时间') comment '订单';
create table items(id int primary key, order_id int comment '订单号', name varchar(40) comment '商品', qty int comment '数量') comment '订单明细';
insert into orders values (1,'Alice','red pens and paper','2026-12-01 10:00:00'),(2,'Bob','blue ink','2026-12-02 11:00:00');
insert into items values (1,1,'pen',3),(2,1,'paper',10),(3,2,'ink',1);
